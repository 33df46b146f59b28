/*
 * Builds a full-screen view of one limited-time pack over the home-limited scene, with a title, an
 * end-date line, a row of pack items and a buy button showing the price, and then runs the
 * purchase. The model is built from the game data and one pack, and it supplies the text, the
 * items, the ruby shortfall and the purchase call. The parent scene supplies the status bar, the
 * content layer and the refresh or close on exit. A purchase goes through a confirm dialog, the
 * loading layer and the model's purchase call, then back on the game thread either a result dialog
 * or a network error dialog. The atlas loaded in init is unloaded in dispose.
 */
package com.quatera.moo.scene.home_limited;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.coordinate.model.CoordinatePack;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.SpriteRegionObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.MainStatus;
import com.quatera.moo.scene.home_limited.layout.InfoWindow;
import com.quatera.moo.scene.home_limited.layout.LimitedBg;
import com.quatera.moo.scene.home_limited.layout.LimitedTile;
import com.quatera.moo.scene.home_limited.layout.PackItem;
import com.quatera.moo.scene.home_limited.model.CoordinatePackModel;
import com.quatera.moo.scene.home_limited.model.PackItemModel;

public class CoordinatePackScene extends SceneObject {

    /**
     * Back reference used to reach the farm status bar, to hide the parent's content layer while
     * this scene is fully shown, and to refresh or close the parent when this scene closes.
     */
    public final HomeLimitedScene parent;
    /**
     * Its error flag decides both whether the buy button does anything and whether closing also
     * closes the parent.
     */
    private final CoordinatePackModel model;

    public CoordinatePackScene(final RootStage rootStage, final HomeLimitedScene parent, final CoordinatePack coordinatePack) {
        super(rootStage);
        this.parent = parent;
        model = new CoordinatePackModel(rootStage.gameData, coordinatePack);
    }

    @Override
    protected void init(final Group group) {
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_LIMITED);
        // finishLoading blocks until every queued asset is loaded, so the atlas lookups that
        // follow can be resolved at once.
        rootStage.assetManager.finishLoading();

        { //bg
            final LimitedBg bg = new LimitedBg(rootStage);
            group.addActor(bg);
            PositionUtil.setCenter(bg, 0, 0);
        }

        { // パック名
            final TextObject title = new TextObject(rootStage, 512, 32);
            autoDisposables.add(title);
            group.addActor(title);
            title.setFont(1);
            title.setColor(Color.WHITE);
            final Lang lang = rootStage.gameData.sessionData.lang;
            final String titleText = model.pack.getTitle(lang);
            // The font size starts at 30 and the loop below can lower it to 1 at the smallest; if
            // the text still overflows, the scale step after it narrows it further.
            int titleSize = 30;
            // The first element of the array returned by setText is used as the rendered text
            // width.
            float textWidth = title.setText(titleText, titleSize, 0, -1)[0];
            // shrink the font until the text fits the text object
            while (textWidth > title.getWidth() && --titleSize > 0) {
                textWidth = title.setText(titleText, titleSize, 0, -1)[0];
            }
            final MainStatus mainStatus = parent.homeScene.farmScene.mainStatus;
            final float mainStatusRight = mainStatus.getX() + mainStatus.getWidth() * mainStatus.getScaleX();
            // The width left between the status bar and the same margin on the right side. For
            // example, with a game width of 1000 and a status bar right edge of 250 the limit is
            // 500, so a 600 wide title gets a scale of 500/600, about 0.83.
            final float maxWidth = RootStage.GAME_WIDTH - mainStatusRight * 2;
            if (textWidth > maxWidth) {
                final float r = maxWidth / textWidth;
                title.setScale(r);
            }
            // The extra term is zero at scale 1; at scale 0.8 with a 32 high object it moves the
            // anchor down by another 3.2.
            PositionUtil.setAnchor(title, Align.top, 0, -15 - title.getHeight() /2 * (1 - title.getScaleY()));
        }

        { //期限
            final TextObject endTime = new TextObject(rootStage, 256, 32);
            autoDisposables.add(endTime);
            group.addActor(endTime);
            endTime.setFont(1);
            endTime.setColor(Color.WHITE);
            final String endDateText = model.getEndDateText(rootStage.environment.getTimeZone());
            final String periodText = LocalizeHolder.INSTANCE.getText("w_event_period", "") + " " + endDateText;
            endTime.setText(periodText, 20f, 8, -1);
            // The right inset grows by the corner offset in addition to the fixed 80.
            PositionUtil.setAnchor(endTime, Align.topRight,
                    -80 - PositionUtil.IPhoneX.getCornerOffsetX(), -16);
        }

        {
            final ScrollContent scrollContent = new ScrollContent();
            scrollContent.setUp();

            final float margin = PositionUtil.IPhoneX.getSensorHousingOffset();
            // Content wider than the screen minus the sensor housing margin goes into a full-width
            // horizontal scroll pane, and the pane's two arrow images are added to this group,
            // inset by that margin; narrower content is simply centred without scrolling.
            if (scrollContent.getWidth() > RootStage.GAME_WIDTH - margin) {
                final ScrollPaneH pane = new ScrollPaneH(rootStage, scrollContent);
                group.addActor(pane);
                pane.setSize(RootStage.GAME_WIDTH, scrollContent.getHeight() + 10);
                PositionUtil.setCenter(pane, 0, 0);
                final AtlasImage[] arrows = pane.getAtlasImageArrows();
                group.addActor(arrows[0]);
                group.addActor(arrows[1]);
                PositionUtil.setAnchor(arrows[0], Align.left, 8 + margin, 0);
                PositionUtil.setAnchor(arrows[1], Align.right, -8 - margin, 0);
            } else {
                group.addActor(scrollContent);
                PositionUtil.setCenter(scrollContent, 0, 0);
            }
        }

        // AssetManager.get fails unless this atlas is already loaded; this method does not load
        // it.
        final TextureAtlas homeUi = rootStage.assetManager.get("image/home_ui.txt");

        { // footer
            final WavyBorderObject footer = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79);
            group.addActor(footer);
        }

        // 左右女の子イラスト
        {
            final AtlasImage leftChara = new AtlasImage(homeUi.findRegion("set_illust_chara1"));
            // Halves whatever scale the image already has instead of setting an absolute 0.5.
            leftChara.setScale(leftChara.getScaleX() * 0.5f);
            group.addActor(leftChara);
            PositionUtil.setAnchor(leftChara, Align.bottomLeft, 10, 0);
        }
        {
            final AtlasImage rightChara = new AtlasImage(homeUi.findRegion("set_illust_chara2"));
            rightChara.setScale(rightChara.getScaleX() * 0.5f);
            group.addActor(rightChara);
            PositionUtil.setAnchor(rightChara, Align.bottomRight, -10, 0);
        }

        // ボタン
        {
            final CommonSmallButton button = new CommonSmallButton(rootStage) {
                @Override
                public void onClick() {
                    CoordinatePackScene.this.onClick();
                }
            };
            group.addActor(button);
            button.setScale(1f);
            {
                // Flattens the button to 80% height, then resizes imageGroup to the scaled image
                // so the image, the shadow at offset 7,-7, the touch area and the group are all
                // centred on the new size.
                button.image.setScaleY(0.8f);
                button.shadow.setScaleY(0.8f);
                button.imageGroup.setSize(button.image.getWidth() * button.image.getScaleX(),
                        button.image.getHeight() * button.image.getScaleY());
                PositionUtil.setCenter(button.image, 0, 0);
                PositionUtil.setCenter(button.shadow, 7, -7);
                PositionUtil.setCenter(button.touchArea, 0, 0);
                PositionUtil.setCenter(button.imageGroup, 0, 0);
            }
            PositionUtil.setAnchor(button, Align.bottom, 0, -10);

            final TextureAtlas commonUi = rootStage.assetManager.get("image/common.txt");
            { // base
                final AtlasImage base = new AtlasImage(commonUi.findRegion("common_icon_base8")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        // The shadow is drawn before super.draw so the image is painted over it.
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 3, -3);
                        super.draw(batch, parentAlpha);
                    }
                };
                button.imageGroup.addActor(base);
                base.setScale(0.62f);
                PositionUtil.setCenter(base, 0, 4);
            }

            { // 通貨
                final AtlasImage icon = new AtlasImage(commonUi.findRegion("common_icon_money2")){
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 1, -1);
                        super.draw(batch, parentAlpha);
                    }
                };
                button.imageGroup.addActor(icon);
                icon.setScale(0.35f);

                final BitmapTextObject bitmapTxt = new BitmapTextObject(rootStage, 128, 32);
                autoDisposables.add(bitmapTxt);
                button.imageGroup.addActor(bitmapTxt);
                bitmapTxt.setFont(2);
                bitmapTxt.setColor(Color.BLACK);
                final float textWidth = bitmapTxt.setText(Integer.toString(model.pack.price), 28, 4, -1)[0];
                final float iconWidth = icon.getWidth() * icon.getScaleX();

                // Centres the icon, a 4 unit gap and the price text as one block around x=0. For
                // example, an icon 30 wide and text 50 wide give stX -42, an icon centre at -27
                // and the text object starting at -8.
                final float stX = -(iconWidth + 4 + textWidth) / 2;
                PositionUtil.setCenter(icon, stX + iconWidth / 2, -13);
                PositionUtil.setCenter(bitmapTxt, stX + iconWidth + 4 + bitmapTxt.getWidth() * bitmapTxt.getScaleX() / 2, -13);
            }

            { // 文字
                final TextObject text = new TextObject(rootStage, 256, 32);
                autoDisposables.add(text);
                button.imageGroup.addActor(text);
                text.setFont(1);
                text.setColor(Color.BLACK);
                text.setText(LocalizeHolder.INSTANCE.getText("home_pack2"), 20f, 0, -1);
                PositionUtil.setCenter(text, 0, 13);
            }
        }

        { // 閉じるボタン
            final CloseButton closeButton = new CloseButton(rootStage) {
                @Override
                public void onClick() {
                    CoordinatePackScene.this.closeScene();
                }
            };
            final float SCALE = 0.79f;
            // Scales relative to the button's existing scale instead of setting an absolute value.
            closeButton.setScale(closeButton.getScaleX() * SCALE);
            group.addActor(closeButton);
            PositionUtil.setAnchor(closeButton, Align.topRight,
                    -5 - PositionUtil.IPhoneX.getCornerOffsetX(), -5 - PositionUtil.IPhoneX.getCornerOffsetY());
        }
    }

    /**
     * Buy button handler. It does nothing while the model is in error, and when the shortfall is
     * positive it shows the shortfall dialog with that amount instead of starting a purchase.
     */
    private void onClick() {
        if (model.isError()) {
            return;
        }

        final int shortRuby = model.getShortRuby();
        if (shortRuby > 0) {
            new ShortRubyDialog(rootStage, parent.homeScene.farmScene, shortRuby).showScene(this);
            return;
        }


        new CoordinatePackConfirmDialog(rootStage) {

            @Override
            public void onOk() {
                // The loading layer covers the screen for the whole request; each callback hides
                // it before showing its own dialog.
                rootStage.loadingLayer.showAndInitWaitMode();
                rootStage.loadingLayer.showNoTips();

                CoordinatePackScene.this.model.purchase(rootStage, new Runnable() { // success
                    @Override
                    public void run() {
                        // UI work in both callbacks is posted through runGameThread before any
                        // actor is touched.
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                    @Override
                                    public void run() {
                                        {
                                            // Deducts the price from the ruby count held by the
                                            // status bar; the result dialog then lists the model's
                                            // purchasedItems.
                                            CoordinatePackScene.this.parent.homeScene.farmScene.mainStatus.addRuby(-CoordinatePackScene.this.model.pack.price);
                                        }
                                        new CoordinatePackResultDialog(rootStage, CoordinatePackScene.this.model.purchasedItems)
                                                .showSceneWithCurtain(CoordinatePackScene.this);
                                    }
                                });
                            }
                        });
                    }
                }, new Runnable() { // error
                    @Override
                    public void run() {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                    @Override
                                    public void run() {
                                        new NetworkErrorDialog(rootStage).showScene(CoordinatePackScene.this);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }.showScene(this);
    }

    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_LIMITED);
    }

    @Override
    public void closeScene() {
        // After the base close, a model in error also closes the parent so the player returns to
        // the farm; otherwise the parent is only refreshed.
        super.closeScene();

        if (model.isError()) {
            Logger.debug("error, back to farm");
            parent.closeScene();
        } else {
            parent.refresh();
        }
    }

    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
        // Paired with onCloseAnimation: the parent's content is hidden once this scene has
        // finished appearing and is shown again as soon as the close animation starts.
        parent.contentLayer.setVisible(false);
    }

    @Override
    public void onCloseAnimation() {
        super.onCloseAnimation();
        parent.contentLayer.setVisible(true);
    }

    /**
     * A horizontal row of pack items laid over a tiled background; its size is set only in setUp,
     * so setUp must run before the size is read.
     */
    private class ScrollContent extends Group {
        public void setUp() {
            final HorizontalGroup2 content = new HorizontalGroup2();
            content.space(20);
            if (RootStage.isIPhoneX) {
                content.padLeft(40);
                content.padRight(40);
            }

            // One InfoWindow is shared by every PackItem in the row.
            final InfoWindow infoWindow = new InfoWindow(rootStage);
            autoDisposables.add(infoWindow);

            { // 個別アイテム
                // A separator line goes before every item and one more follows the loop, so n
                // items give n+1 lines and each item sits between two; an empty list leaves a
                // single line.
                for (final PackItemModel each : model.createItemModels()) {
                    { // デザイン用
                        final Line line = new Line(PackItem.ITEM_HEIGHT * 0.98f);
                        content.addActor(line);
                        PositionUtil.setCenter(line, 0, 0);
                    }
                    final PackItem item = new PackItem(rootStage, infoWindow, each);
                    autoDisposables.add(item);
                    content.addActor(item);
                    PositionUtil.setCenter(item, 0, 0);
                }
            }
            { // デザイン用
                final Line line = new Line(PackItem.ITEM_HEIGHT * 0.98f);
                content.addActor(line);
                PositionUtil.setCenter(line, 0, 0);
            }
            // The width comes from the row's preferred width and the height is fixed at
            // GAME_HEIGHT - 200; the background tile uses 95% of that height, and both the tile
            // and the row are centred.
            content.setSize(content.getPrefWidth(), RootStage.GAME_HEIGHT - 200);
            setSize(content.getWidth(), content.getHeight());

            final LimitedTile background = new LimitedTile(rootStage, content.getWidth(), content.getHeight() * 0.95f);
            addActor(background);
            PositionUtil.setCenter(background, 0, 0);

            addActor(content);
            PositionUtil.setCenter(content, 0, 0);
        }
    }

    /**
     * A vertical separator built from stacked strips of one atlas region, each strip paired with a
     * dark copy drawn at 100/255 alpha.
     */
    private class Line extends AbstractComponent {

        final float targetHeight;

        /**
         * 垂直に伸ばす線
         * ※水平にはつなげられない
         *
         * @param targetHeight 届くの高さ
         */
        public Line(final float targetHeight) {
            this.targetHeight = targetHeight;
        }

        @Override
        public void init() {
            final TextureAtlas.AtlasRegion lineUp = rootStage.assetManager.get(TextureAtlasConstants.LIMIT, TextureAtlas.class).findRegion("limit_window_nuime");
            setWidth(lineUp.getRegionWidth());
            final float scaleY = 0.1f;
            // Each pass grows the height by one strip's scaled height and stops once the current
            // height plus one more strip would reach targetHeight. That increment has to stay
            // positive or the loop never ends.
            while (true) {
                if (getHeight() + lineUp.getRegionHeight() * scaleY * 0.66f >= targetHeight) {
                    break;
                }
                final SpriteRegionObject ru = new SpriteRegionObject(lineUp);
                ru.setTextureRegionSize(1, scaleY);
                ru.setScale(0.66f);
                addActor(ru);

                final SpriteRegionObject rd = new SpriteRegionObject(lineUp);
                rd.setTextureRegionSize(1, scaleY);
                rd.setColor(new Color(0, 0, 0, 100/255f));
                rd.setScale(0.66f);
                addActor(rd);
                final float height = ru.getHeight() * ru.getScaleX() * scaleY;
                sizeBy(0, height);
                // The new strip goes at the top of the grown area, and its dark copy sits 3 to the
                // right and 3 below it.
                ru.setY(getHeight() - height);
                rd.setPosition(ru.getX() + 3, ru.getY() - 3);
            }
        }
    }
}
