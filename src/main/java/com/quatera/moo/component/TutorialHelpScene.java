/*
 * Shows a paged help dialog that scrolls sideways, built from matching arrays of image names,
 * titles and messages, one page per entry. The constructor turns the arrays into WindowData pages;
 * init loads the help atlases right away, lays one window per page side by side inside a
 * horizontal scroll pane, then adds the paging and OK buttons and scales the scene down if it
 * would not fit. A single index field holds the current page: previous, next, fling gestures and
 * the back key change it, and updateWindow turns it into a scroll offset. The buttons read that
 * index every frame through forever actions to set their alpha or visibility. The main status
 * layer is hidden once the show animation finishes and set back to its saved visibility when the
 * scene closes.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup2;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.TextRenderer;
import com.quatera.moo.framework.download.AssetDownloadManager;
import com.quatera.moo.logic.ShadowUtils;

public class TutorialHelpScene extends SceneObject {
    private static final float FRAME_W = 600;
    private static final float FRAME_H = 443;
    private static final float WINDOW_W = RootStage.GAME_WIDTH;
    private static final float HELP_WINDOW_H = 540;
    /**
     * Each page is at least HELP_WINDOW_H tall, and takes the full game height when the screen is
     * taller than that.
     */
    private static final float WINDOW_H = Math.max(RootStage.GAME_HEIGHT, HELP_WINDOW_H);
    private static final int TEXT_SIZE_L = 29;
    private static final int TEXT_SIZE_M = 24;
    private static final int TEXT_SIZE_S = 20;
	/**
	 * Set only in init; makeHelpImage reads this atlas for page illustrations and makeFrame reads
	 * infoAtlas, so both must be built after the assignments there.
	 */
	private TextureAtlas helpAtlas;
	private TextureAtlas infoAtlas;
    private static final float MAX_IMAGE_W = 498;
    private static final float MAX_IMAGE_H = 278;
    /**
     * Holds the main status layer's visibility from before this scene hid it, so onCloseAnimation
     * can put it back.
     */
    private boolean isShowMainStatus; //表示チェック用

    /**
     * One help page: the illustration's file name, the ribbon title and the body text.
     */
    private static class WindowData {
        private final String imageName;
        private final String title;
        private final String message;

        private WindowData(final String imageName, final String title, final String message) {
            this.imageName = imageName;
            this.title = title;
            this.message = message;
        }
    }

    /**
     * Pages in display order; the horizontal group holds one window per entry in the same order,
     * so entry i sits at scroll offset i * WINDOW_W.
     */
    private final Array<WindowData> windowDatas = new Array<>();
    private ScrollPaneH scroll;
    /**
     * Current page, kept by previous and next within 0..size-1 while at least one page exists.
     */
    private int index = 0;
    private final int helpId;

    /**
     * ヘルプ画面を表示します
     *
     * @param rootStage    ルートステージ
     * @param helpId       ヘルプID
     * @param imageNames   画像ファイル名
     * @param titles       ヘルプタイトル
     * @param messages     ヘルプメッセージ
     */
    public TutorialHelpScene(final RootStage rootStage, final int helpId,
                             final String[] imageNames, final String[] titles, final String[] messages) {
        super(rootStage);
        this.helpId = helpId;
        initData(imageNames, titles, messages);
    }

    private void initData(final String[] imageNames, final String[] titles, final String[] messages) {
        // The three arrays must have equal length, or construction fails; empty arrays are
        // accepted and give no pages.
        if (imageNames.length != titles.length || titles.length != messages.length) {
            throw new IllegalArgumentException();
        }
        for (int i = 0; i < titles.length; i++) {
            windowDatas.add(new WindowData(imageNames[i], titles[i], messages[i]));
        }
    }

    @Override
    protected void init(final Group group) {
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.TUTORIAL_HELP);
        ResourceManager.INSTANCE.loadTextureAtlasDirect(AssetDownloadManager.AssetType.help, TextureAtlasConstants.HELPBASE, helpId);
        // Blocks until both queued atlases are loaded; libGDX's AssetManager.get throws for an
        // asset that is not loaded yet, so the lookups below depend on this call.
        rootStage.assetManager.finishLoading();
        infoAtlas = rootStage.assetManager.get("image/info.txt", TextureAtlas.class);
        // The same HELPBASE format and helpId that were passed to the loader, so the lookup key
        // matches the asset that was loaded.
        final String atlasPath = String.format(TextureAtlasConstants.HELPBASE, helpId);
        helpAtlas = rootStage.assetManager.get(atlasPath, TextureAtlas.class);
        final HorizontalGroup2 support = makeHelpWindows();
        scroll = new ScrollPaneH(rootStage, support);
        scroll.setSize(WINDOW_W, WINDOW_H);
        scroll.setStyle(new ScrollPane.ScrollPaneStyle());
        group.addActor(scroll);
        PositionUtil.setCenter(scroll, 0, 0);
        // Flick scrolling is off so the pane never comes to rest between pages; it only moves
        // through updateWindow, driven by the fling listener below.
        scroll.setFlickScroll(false);
        scroll.addListener(new ActorGestureListener() {
            @Override
            public void fling(final InputEvent event, final float velocityX, final float velocityY, final int button) {
                // Flings slower than 150 in either direction are ignored; a leftward swipe
                // (negative velocityX) moves to the next page, a rightward one to the previous
                // page.
                if (Math.abs(velocityX) > 150) {
                    if (velocityX < 0) {
                        next();
                    } else {
                        previous();
                    }
                }
            }
        });
        deplaySwitchingWindowButton();
        deplayOkButton();
        deplayNextButton();
        // Runs last, after every actor has been added, so the scale and origin apply to the
        // finished layout.
        adjustScaleToGameHeight();  //全体スケール調整
 	}

    private void adjustScaleToGameHeight() {
        final float bottomDiff = RootStage.GAME_HEIGHT - 20;  //画面とダイアログの底面差分
        final float totalScale = calcParentTotalScale();
        if (HELP_WINDOW_H * totalScale > bottomDiff) {      //ウィンドウが画面に収まらない場合のみ調整する
            // Worked example: with a parent scale of 1 and a game height of 500, bottomDiff is
            // 480; 540 > 480, so the scale is 480 / 540 ≈ 0.889 and the window's bottom ends 20 px
            // above the screen edge.
            final float scaleRate = bottomDiff / HELP_WINDOW_H / totalScale;
            setScale(scaleRate);
            setOrigin(Align.center);
            Logger.debug("ワイド画面のためにヘルプウィンドウのスケール調整 scale = " + scaleRate);
        }
        // 拡縮されている場合は背景のリスナーを外す
        if (calcTotalScale() != 1f) {
            fill.clearListeners();
        }
    }


	private void previous() {
        // Decrements, then clamps, so on the first page the index stays 0.
        index = Math.max(0, --index);
        updateWindow();
	}

    private void next() {
        index++;
        // Clamped to the last page, so next on the last page leaves the index where it is.
        index = Math.min(windowDatas.size - 1, index);
        updateWindow();
    }

    private void updateWindow() {
        // Pages are exactly WINDOW_W wide, so page 2 starts at 2 * WINDOW_W.
        scroll.setScrollX(index * WINDOW_W);
    }

    private HorizontalGroup2 makeHelpWindows() {
        final HorizontalGroup2 g = new HorizontalGroup2();
        for (final WindowData data : windowDatas) {
            g.addActor(makeHelpWindow(data));
        }
        // Sizing the group to its preferred size gives the scroll pane a content width of page
        // count × WINDOW_W, which it needs before it can scroll to later pages.
        g.setSize(g.getPrefWidth(), g.getPrefHeight());
        return g;
    }

    private Group makeHelpWindow(final WindowData data) {
        final Group g = new Group();
        // The fixed width keeps each page on a WINDOW_W boundary, which the offsets in
        // updateWindow depend on.
        g.setSize(WINDOW_W, WINDOW_H);

        final Group frame = makeFrame();
        g.addActor(frame);
        PositionUtil.setCenter(frame, 0, 15);

        final AtlasImage image = makeHelpImage(data);
        g.addActor(image);
        PositionUtil.setCenter(image, 0, 60);

        final Group title = new Group();
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final TextureAtlas.AtlasRegion ribbonImage = commonAtlas.findRegion("common_window_ribon");

        AtlasImage ribbon = new AtlasImage(ribbonImage);
        ribbon.setScale(0.5f);
        // The title group takes the ribbon's scaled size, so centering the group and the title
        // text uses the ribbon's drawn size rather than its texture size.
        title.setSize(ribbon.getWidth() * ribbon.getScaleX(),ribbon.getHeight() * ribbon.getScaleY());
        g.addActor(title);
        PositionUtil.setCenter(title, 0, 240);

        title.addActor(ribbon);
        PositionUtil.setCenter(ribbon,0,0);

        final TextObject textTitle = new TextObject(rootStage, 512, 64);
        autoDisposables.add(textTitle);
        textTitle.setFont(1);
        textTitle.setText(data.title, TEXT_SIZE_M, 0, Color.BLACK, 320);
        title.addActor(textTitle);
        PositionUtil.setAnchor(textTitle, Align.center, 0, 5);

        final TextObject message = new TextObject(rootStage, 1024, 256);
        autoDisposables.add(message);
        message.setFont(1);
        // The message is anchored to the top left, so longer text grows downward from the same
        // starting point.
        message.setText(data.message, TEXT_SIZE_M, TextRenderer.ALIGN_TOP | TextRenderer.ALIGN_LEFT, 540);
        g.addActor(message);
        PositionUtil.setCenter(message, 248, -220);

        return g;
    }

    private Group makeFrame() {
        final Group frameGroup = new Group();
        frameGroup.setSize(FRAME_W, FRAME_H);

        // The solid body is 5 px smaller than the frame and is drawn first, so the nine-patch
        // border drawn on top covers its edges.
        final FillRectObject body = new FillRectObject(0x56 / 255f, 0x84 / 255f, 0x1c / 255f, 1f);
        body.setSize(frameGroup.getWidth() - 5, frameGroup.getHeight() - 5);
        frameGroup.addActor(body);
        PositionUtil.setCenter(body, 0, 0);

        final TextureAtlas.AtlasRegion patternTex = infoAtlas.findRegion("info_illust_pattern");
        final VerticalGroup2 pattern = new VerticalGroup2();
        final int row = 9;
        final int col = 2;
        // Negative spacing (48 - 62 = -14) makes the pattern rows overlap, while each row's tiles
        // are spread apart by 86 - 76 = 10.
        pattern.space(48 - 62f);

        for (int r = 0; r < row; r++) {
            final HorizontalGroup2 h = new HorizontalGroup2();
            h.space(86 - 76f);
            for (int c = 0; c < col; c++) {
                h.addActor(new AtlasImage(patternTex));
            }
            // Each row is sized to its preferred size before being added, so the vertical group
            // measures real row sizes when it computes its own size.
            h.setSize(h.getPrefWidth(), h.getPrefHeight());
            pattern.addActor(h);
        }
        pattern.setSize(pattern.getPrefWidth(), pattern.getPrefHeight());
        pattern.setScale(0.51f);
        frameGroup.addActor(pattern);
        PositionUtil.setCenter(pattern, 0, 0);

        final TextureAtlas.AtlasRegion frameTex = infoAtlas.findRegion("info_window_frame");
        // The 23 px borders on every side keep the frame's corners unstretched while the patch
        // grows to 600 × 443.
        final NinePatch frame = new NinePatch(frameTex, 23, 23, 23, 23);
        final Image frameImage = new Image(frame) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before super.draw so it ends up beneath the frame.
                ShadowUtils.drawShadow(this, batch, parentAlpha, 0.55f,2f,-2f);
                super.draw(batch, parentAlpha);
            }
        };
        frameImage.setSize(frameGroup.getWidth(), frameGroup.getHeight());
        frameGroup.addActor(frameImage);
        PositionUtil.setCenter(frameImage, 0, 0);
        return frameGroup;
    }

    @Override
    protected void dispose() {
        // Releases the shared tutorial atlas set together with the atlas for this helpId, the same
        // pair that init loaded.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.TUTORIAL_HELP, helpId);
    }

    private void setDammyData() {
        for (int i = 0;i < 3;i++) {
            windowDatas.add(new WindowData("help-41.png", "「赤いルビー」って？", "\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\n\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\n\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\n"));
        }
    }

    /**
     * 前後のページへ切り替えるボタンを配置します.
     */
    private void deplaySwitchingWindowButton() {
        // With one page or none there is nowhere to move, so no arrow buttons are created.
        if (windowDatas.size <= 1) {
            return;
        }

        // Both arrows use the same region; the next button mirrors it by flipping its image and
        // shadow.
        final TextureAtlas.AtlasRegion leftButtonTex = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_button_next");
        final AbstractButton previousButton = new AbstractButton(rootStage, leftButtonTex) {
            @Override
            public void onClick() {
                previous();
            }
        };
        contentLayer.addActor(previousButton);
        PositionUtil.setCenter(previousButton, -360,15);
        previousButton.setDefaultScale(0.7f);
        // Runs every frame and dims the button to half alpha on the first page; it can still be
        // clicked there, and previous then just keeps the index at 0.
        previousButton.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                if (index == 0){
                    previousButton.getColor().a = 0.5f;
                } else {
                    previousButton.getColor().a = 1f;
                }
            }
        })));

        final AbstractButton nextButton = new AbstractButton(rootStage, leftButtonTex) {
            @Override
            public void onClick() {
                next();
            }
        };
        contentLayer.addActor(nextButton);
        PositionUtil.setCenter(nextButton, 360, 15);
        nextButton.setDefaultScale(0.7f);
        nextButton.image.setFlip(true);
        nextButton.shadow.setFlip(true);
        nextButton.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                // The same per-frame check for the last page; next clamps there, so a click
                // changes nothing.
                if (index == windowDatas.size - 1) {
                    nextButton.getColor().a = 0.5f;
                }else {
                    nextButton.getColor().a = 1f;
                }
            }
        })));
    }

    /**
     * BACKボタン以外で、最後のページの「OK」ボタンを押すことで閉じます.
     */
    private void deplayOkButton() {
        // The OK button shows only while the last page is on screen and closes the scene; it
        // starts hidden and its forever action sets its visibility on each frame after that.
        final CommonSmallButton btn = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        btn.setVisible(false);
        contentLayer.addActor(btn);
        btn.setScale(0.66f);
        PositionUtil.setCenter(btn,0,-245);

        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
        final TextureAtlas.AtlasRegion buttonTex = commonAtlas.findRegion("common_icon_base1");
        final AtlasImage button = new AtlasImage(buttonTex);
        btn.imageGroup.addActor(button);
        PositionUtil.setCenter(button, 0, 0);

        final TextObject okText = new TextObject(rootStage, 256, 64);
        autoDisposables.add(okText);
        okText.setFont(1);
        // The text size is divided by the button's 0.66 scale, so after scaling it renders at
        // about TEXT_SIZE_L: 29 / 0.66 ≈ 43.9, and 43.9 × 0.66 ≈ 29.
        okText.setText(LocalizeHolder.INSTANCE.getText("button_ok", ""), TEXT_SIZE_L / btn.getScaleX(), 0, Color.BLACK, -1);
        btn.imageGroup.addActor(okText);
        PositionUtil.setCenter(okText, 0, 0);

        btn.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                btn.setVisible(index == windowDatas.size - 1);
            }
        })));
    }

    /**
     * 最後のページ以外で、次のページへ進むボタンを配置します.
     */
    private void deplayNextButton() {
        // With a single page that page is also the last, so only the OK button is needed.
        if (windowDatas.size <= 1) {
            return;
        }
        final CommonSmallButton btn = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                next();
            }
        };
        btn.setVisible(false);
        contentLayer.addActor(btn);
        btn.setScale(0.66f);
        // Placed at the same spot as the OK button; the two visibility tests are complementary, so
        // while any page exists exactly one of the two buttons shows at a time.
        PositionUtil.setCenter(btn,0,-245);

        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
        final TextureAtlas.AtlasRegion buttonTex = commonAtlas.findRegion("common_icon_base7");
        final AtlasImage button = new AtlasImage(buttonTex);
        btn.imageGroup.addActor(button);
        PositionUtil.setCenter(button, 0, 0);

        final TextObject okText = new TextObject(rootStage, 256, 64);
        autoDisposables.add(okText);
        okText.setFont(1);
        // The same scale compensation as the OK label: 20 / 0.66 ≈ 30.3, which renders at about 20
        // px.
        okText.setText(LocalizeHolder.INSTANCE.getText("w_next", ""), TEXT_SIZE_S / btn.getScaleX(), 0, Color.BLACK, -1);
        btn.imageGroup.addActor(okText);
        PositionUtil.setCenter(okText, 0, 0);

        btn.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                btn.setVisible(index != windowDatas.size - 1);
            }
        })));
    }

    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
        // The current visibility must be read before hiding the layer, or the restore in
        // onCloseAnimation would always keep it hidden.
        isShowMainStatus = rootStage.mainStatusLayer.isVisible();
        rootStage.mainStatusLayer.setVisible(false);
    }

    @Override
    public void onCloseAnimation() {
        super.onCloseAnimation();
        rootStage.mainStatusLayer.setVisible(isShowMainStatus);
    }

    /**
     * Backキーの処理。
     */
    @Override
    protected void onBack() {
        // Back steps to the previous page; only on the first page does it hand off to
        // onBackAtFirstPage.
        if (index > 0) {
            previous();
        } else if (index == 0) {
            onBackAtFirstPage();
        }
    }

    /**
     * Hook for subclasses; as shown it does nothing, so the back key on the first page leaves the
     * scene open.
     */
    protected void onBackAtFirstPage() {
        //as necessary
    }

    private AtlasImage makeHelpImage(final WindowData data) {
        String suffix = "-en";
        // Only JA picks the Japanese images; every other language uses the -en suffix.
        switch (rootStage.gameData.sessionData.lang) {
            case JA -> suffix = "-ja";
            default -> suffix = "-en";
        }
        // Lower-cases the name and puts the language suffix in place of ".png", so "Help-41.png"
        // in Japanese looks up "help-41-ja"; if that region is missing, the English variant is
        // tried.
        TextureAtlas.AtlasRegion region = helpAtlas.findRegion(data.imageName.toLowerCase().replace(".png", suffix));
        if (region == null) {
            region = helpAtlas.findRegion(data.imageName.toLowerCase().replace(".png", "-en"));
        }
        final AtlasImage image = new AtlasImage(region);
        // Scales the image to fit the MAX_IMAGE_W × MAX_IMAGE_H box; smaller images are enlarged
        // the same way.
        image.setScale(getFitScale(image.getWidth(), image.getHeight()));
        return image;
    }

    private static float getFitScale(final float actualWidth, final float actualHeight) {
        final float scaleForWidth = MAX_IMAGE_W / actualWidth;
        final float scaleForHeight = MAX_IMAGE_H / actualHeight;
        // Compares aspect ratios: a 996 × 400 image (2.49 > 498/278 ≈ 1.79) is bound by width,
        // giving 0.5 and a 498 × 200 result; a 400 × 556 image is bound by height, giving 0.5 and
        // 200 × 278.
        if (MAX_IMAGE_W / MAX_IMAGE_H < actualWidth / actualHeight) {
            return scaleForWidth;
        } else {
            return scaleForHeight;
        }
    }
}
