/*
 * Scene that shows a web view inside a green, pattern-filled, nine-patch frame, with back, forward
 * and close buttons. The constructor creates the web view hidden. init loads the WEBVIEW atlas
 * set, builds the window and buttons, optionally cancels the parent scale, and only then shows the
 * web view. While the scene is open the main status layer is hidden. Closing removes the web view
 * before the scene closes, and dispose unloads the atlas set that init loaded.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;

public class FramedWebViewScene extends SceneObject {

    private final static int WEB_VIEW_WIDTH = 756;
    private final static int WEB_VIEW_HEIGHT = RootStage.GAME_HEIGHT - 79;
    private final static String[] atlases = {"image/info.txt" };
    private TextureAtlas infoAtlas;
    AbstractButton goBackButton, goForwardButton;
    private final Environment.WebView webView;
    private boolean isShowMainStatus;
    private final boolean useOriginalSize;

    public FramedWebViewScene(final RootStage rootStage, String url) {
        this(rootStage, url, false);
    }

    /**
     * @param rootStage
     * @param url
     * @param noScale: trueの場合、BaseScaleでの等倍で表示される（一部フレームがはみ出す）。
     */
    public FramedWebViewScene(final RootStage rootStage, String url, boolean noScale) {
        super(rootStage);
        // Consulted only by adjustScaleToGameHeight.
        this.useOriginalSize = noScale;

        // The size equals the pattern area's WEB_VIEW_WIDTH by WEB_VIEW_HEIGHT, so the page and
        // the clipped pattern share one footprint.
        webView = rootStage.environment.getWebView(url, 0, -17, WEB_VIEW_WIDTH, WEB_VIEW_HEIGHT);
        webView.setVisible(false);
    }

    @Override
    protected void init(Group scene) {
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.WEBVIEW);
        // Blocks until everything queued in the asset manager has loaded, so the get below finds
        // the info atlas.
        rootStage.assetManager.finishLoading();
        infoAtlas = rootStage.assetManager.get("image/info.txt", TextureAtlas.class);

        Group window = createNewsWindow();
        scene.addActor(window);
        PositionUtil.setAnchor(window, Align.bottom, 0, 0);

        final CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        window.addActor(closeButton);
        closeButton.setScale(0.375f);
        PositionUtil.setAnchor(closeButton, Align.topRight, 50, 30);

        adjustScaleToGameHeight();
        //WebViewが邪魔になる可能性のあるオブジェクトを作成した後、showする。
        webView.setVisible(true);
    }

    /**
     * Only with noScale: this divides the scene's scale by the product of the parent scales, so
     * its net scale becomes 1; e.g. a parent total of 0.8 gives s = 1.25. The origin is centered
     * so the scene grows around its middle.
     */
    private void adjustScaleToGameHeight() {
        if (!useOriginalSize) return;
        float parentScale = calcParentTotalScale();
        float s = 1f / parentScale;
        setScale(getScaleX() * s);
        setOrigin(Align.center);
        Logger.debug(getClass().getSimpleName() + "をオリジナルサイズへスケール調整 scale = " + s);
    }

    @Override
    public void closeScene() {
        webView.remove();
        super.closeScene();
    }

    @Override
    protected void dispose() {
        // Balances the loadTextureAtlas call in init.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.WEBVIEW);
    }

    /**
     * Builds the same three layers as the frame window (fill, clipped pattern and nine-patch
     * frame), then adds the navigation buttons over the frame.
     */
    private Group createNewsWindow() {
        Group window = new Group();
        window.setSize(802, RootStage.GAME_HEIGHT - 32);

        FillRectObject bg = new FillRectObject(86f / 255, 132f / 255, 28f / 255, 1f);
        bg.setSize(window.getWidth() - 5, window.getHeight() - 5);
        window.addActor(bg);
        PositionUtil.setCenter(bg, 0, 0);

        AbstractComponent patternArea = new AbstractComponent() {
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
                setSize(WEB_VIEW_WIDTH, WEB_VIEW_HEIGHT);
                TextureAtlas.AtlasRegion pattern = infoAtlas.findRegion("info_illust_pattern");
                for (int j = 0; j < 9; j++) {
                    for (int i = 0; i < 3; i++) {
                        AtlasImage p = new AtlasImage(pattern);
                        addActor(p);
                        final float patternScale = 0.61f;
                        p.setScale(patternScale);
                        PositionUtil.setAnchor(p, Align.bottomLeft, ((p.getWidth() * p.getScaleX()) + 12) * i, (p.getHeight() * p.getScaleY() - 9) * j);
                    }
                }
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Same clipping order as the frame window: flush, push the scissor, draw, then
                // flush and pop only when the push succeeded.
                batch.flush();
                rootStage.calculateScissors(localRect, scissor);
                if (ScissorStack.pushScissors(scissor)) {
                    super.draw(batch, parentAlpha);
                    batch.flush();
                    ScissorStack.popScissors();
                }
            }
        };
        window.addActor(patternArea);
        PositionUtil.setCenter(patternArea, 0, 0);

        TextureAtlas.AtlasRegion windowFrameRegion = infoAtlas.findRegion("info_window_frame");
        NinePatch windowFramePatch = new NinePatch(windowFrameRegion, 23, 23, 23, 23);
        Image windowFrame = new Image(windowFramePatch) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, batch, parentAlpha, 0.55f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        windowFrame.setSize(window.getWidth(), window.getHeight());
        window.addActor(windowFrame);
        PositionUtil.setCenter(windowFrame, 0, 0);

        // Both buttons use the same common_button_next region; ControlButton flips it for the
        // forward button.
        final TextureAtlas commonAtlas = this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas.AtlasRegion buttonImg = commonAtlas.findRegion("common_button_next");

        goBackButton = new ControlButton(rootStage, buttonImg, webView, ControlButton.ButtonType.GOBACK);
        // The extra 0.8 multiplies whatever scale the button already has.
        goBackButton.setScale(goBackButton.getScaleX() * 0.8f);
        window.addActor(goBackButton);
        PositionUtil.setAnchor(goBackButton, Align.topLeft, 0, 40);

        goForwardButton = new ControlButton(rootStage, buttonImg, webView, ControlButton.ButtonType.GOFORWARD);
        goForwardButton.setScale(goForwardButton.getScaleX() * 0.8f);
        window.addActor(goForwardButton);
        PositionUtil.setAnchor(goForwardButton, Align.topLeft, 150, 40);

        return window;
    }

    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
        // Records whether the main status layer was visible before hiding it, so onCloseAnimation
        // can restore that state.
        isShowMainStatus = rootStage.mainStatusLayer.isVisible();
        rootStage.mainStatusLayer.setVisible(false);
    }

    @Override
    public void onCloseAnimation() {
        super.onCloseAnimation();
        rootStage.mainStatusLayer.setVisible(isShowMainStatus);
    }

    /**
     * WebView上の戻るボタン進むボタン。
     */
    private static class ControlButton extends AbstractButton {
        /**
         * Half-transparent black copy of the button, drawn with the single-color shader and shown
         * while the button is disabled so that it looks dimmed.
         */
        private AtlasImage black;
        private final Environment.WebView webView;
        private final ButtonType type;

        public ControlButton(RootStage rootStage, TextureAtlas.AtlasRegion region, Environment.WebView webView, ButtonType type) {
            super(rootStage, region);
            this.webView = webView;
            this.type = type;
        }

        @Override
        public void init() {
            super.init();
            TextureAtlas commonAtlas = this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            TextureAtlas.AtlasRegion region = commonAtlas.findRegion("common_button_next");
            setDefaultScale(0.7F);

            // Flipping the image, the shadow and later the overlay turns the arrow around for the
            // forward button.
            if (type == ButtonType.GOFORWARD) {
                image.setFlip(true);
                shadow.setFlip(true);
            }

            black = new AtlasImage(region) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    batch.setShader(ShaderProgramHolder.getSingleColorShader());
                    super.draw(batch, parentAlpha);
                    batch.setShader(null);
                }
            };
            black.setColor(0, 0, 0, 0.5f);
            black.setScale(0.7F);
            addActor(black);

            if (type == ButtonType.GOFORWARD) {
                black.setFlip(true);
            }
            // Every button starts disabled until the first act poll reports that the web view can
            // navigate.
            disable();
        }

        @Override
        public void onClick() {
            // The tap is forwarded on the UI thread, where onTapped checks canGoBack or
            // canGoForward again, since the history may have changed since the last poll.
            rootStage.environment.runUiThread(new Runnable() {
                @Override
                public void run() {
                    type.onTapped(webView);
                }
            });
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            // Polls the web view every frame. The check runs on the UI thread, and its result
            // comes back through enable or disable, which post to the game thread. Touchability
            // and the overlay therefore change one thread hop after the page history does.
            rootStage.environment.runUiThread(new Runnable() {
                @Override
                public void run() {
                    if (type.isEnabled(webView)) {
                        enable();
                    } else {
                        disable();
                    }
                }
            });
        }

        private void enable() {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    setTouchable(Touchable.enabled);
                    black.setVisible(false);
                }
            });
        }

        private void disable() {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    setTouchable(Touchable.disabled);
                    black.setVisible(true);
                }
            });
        }

        /**
         * Each constant pairs a navigation with its availability test, so ControlButton handles
         * both directions without branching.
         */
        public enum ButtonType {
            GOBACK {
                @Override
                void onTapped(Environment.WebView webView) {
                    if (webView.canGoBack()) webView.goBack();
                }

                @Override
                boolean isEnabled(Environment.WebView webView) {
                    return webView.canGoBack();
                }
            },
            GOFORWARD {
                @Override
                void onTapped(Environment.WebView webView) {
                    if (webView.canGoForward()) webView.goForward();
                }

                @Override
                boolean isEnabled(Environment.WebView webView) {
                    return webView.canGoForward();
                }
            };

            abstract void onTapped(Environment.WebView webView);

            abstract boolean isEnabled(Environment.WebView webView);
        }
    }
}
