/*
 * Builds one 640×76 row of the quest list from a QuestDetailModel. The row has a tiled background
 * tinted by the model's priority flag, and the title and description on the left. Icons for the
 * positive rewards start at x 125, and their amounts start at x 470. A NEW icon sits just outside
 * the left edge when QuestManager reports the quest as new. Icons and amounts are placed in two
 * separate passes. Both passes skip the same zero rewards, so the nth icon and the nth amount
 * belong to the same reward. The text objects are collected and disposed along with the row.
 */
package com.quatera.moo.scene.quest.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.Quest;
import com.quatera.moo.entity.staticdata.QuestHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.quest.model.QuestDetailModel;

public class QuestDetail extends AbstractComponent {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 76;

    private final RootStage rootStage;
    /**
     * Text objects created in init, released in dispose after super.dispose.
     */
    private final Array<Disposable> autoDisposables = new Array<>(false, 16);
    private final QuestDetailModel model;

    private static final int FONT_SIZE_SMALL = 18;
    private static final int FONT_SIZE_MEDIUM = 20;
    private static final int FONT_SIZE_LARGE = 28;

    public QuestDetail(final RootStage rootStage, final QuestDetailModel model) {
        this.rootStage = rootStage;
        this.model = model;
    }

    @Override
    public void init() {
        this.setSize(WIDTH, HEIGHT);
        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final Quest quest = QuestHolder.INSTANCE.findById(model.getId());

        this.addActor(new Background(model.isPriority()));

        // Each icon that is shown pushes the next one 105 to the right. With only shell and ruby,
        // the shell icon sits at 125 and the ruby icon at 230.
        int startX = 125;
        final int xp = model.getXp();
        final int shell = model.getShell();
        final int ruby = model.getRuby();
        if (xp > 0) {
            final AtlasImage xpImage = new AtlasImage(atlas.findRegion("common_icon_XP")) {
                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    // The shadow is drawn before the icon so the icon covers it.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.375f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            this.addActor(xpImage);
            xpImage.setScale(xpImage.getScaleX() * 0.3f);
            PositionUtil.setAnchor(xpImage, Align.center, startX, 0);
            startX += 105;
        }
        if (shell > 0) {
            final AtlasImage shellImage = new AtlasImage(atlas.findRegion("common_icon_money1")) {
                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.375f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            this.addActor(shellImage);
            shellImage.setScale(shellImage.getScaleX() * 0.3f);
            PositionUtil.setAnchor(shellImage, Align.center, startX, 0);
            startX += 105;
        }
        if (ruby > 0) {
            final AtlasImage shellImage = new AtlasImage(atlas.findRegion("common_icon_money2")) {
                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.375f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            this.addActor(shellImage);
            shellImage.setScale(shellImage.getScaleX() * 0.3f);
            PositionUtil.setAnchor(shellImage, Align.center, startX, 0);
        }

        final TextObject title = new TextObject(rootStage, 512, 64);
        autoDisposables.add(title);
        this.addActor(title);
        title.setFont(1);
        title.setText(model.getTitle(), FONT_SIZE_MEDIUM, 4, 20 * 20);
        title.setColor(Color.BLACK);
        PositionUtil.setAnchor(title, Align.topLeft, 10, 13);

        // Amounts are left-aligned from 470 in steps of 100, skipping zero rewards the same way as
        // the icons. With shell and ruby only, they sit at 470 and 570.
        int amountX = 470;
        if (xp > 0) {
            final BitmapTextObject xpText = new BitmapTextObject(rootStage, 64, 32);
            autoDisposables.add(xpText);
            this.addActor(xpText);
            xpText.setText(Integer.toString(xp), FONT_SIZE_LARGE, 4, -1);
            xpText.setColor(Color.BLACK);
            PositionUtil.setAnchor(xpText, Align.left, amountX, 0);
            amountX += 100;
        }
        if (shell > 0) {
            final BitmapTextObject shellText = new BitmapTextObject(rootStage, 64, 32);
            autoDisposables.add(shellText);
            this.addActor(shellText);
            shellText.setText(Integer.toString(shell), FONT_SIZE_LARGE, 4, -1);
            shellText.setColor(Color.BLACK);
            PositionUtil.setAnchor(shellText, Align.left, amountX, 0);
            amountX += 100;
        }
        if (ruby > 0) {
            final BitmapTextObject rubyText = new BitmapTextObject(rootStage, 64, 32);
            autoDisposables.add(rubyText);
            this.addActor(rubyText);
            rubyText.setText(Integer.toString(ruby), FONT_SIZE_LARGE, 4, -1);
            rubyText.setColor(Color.BLACK);
            PositionUtil.setAnchor(rubyText, Align.left, amountX, 0);
        }

        final TextObject description = new TextObject(rootStage, 512, 64);
        autoDisposables.add(description);
        this.addActor(description);
        description.setFont(1);
        description.setText(model.getDescription(), FONT_SIZE_SMALL, 4, 20 * 20);
        // Priority rows use the lighter background, with GRAY description text. Other rows get the
        // darker tint and DARK_GRAY text.
        if (model.isPriority()) {
            description.setColor(Color.GRAY);
        } else {
            description.setColor(Color.DARK_GRAY);
        }
        PositionUtil.setAnchor(description, Align.topLeft, 15, -18);

        if (QuestManager.isNewQuest(rootStage.gameData, model.getId())) {
            final NewIcon newIcon = new NewIcon(rootStage);
            this.addActor(newIcon);
            newIcon.setScale(0.7f);
            // The scale must be set before this call because the offset uses getScaleX. The offset
            // moves the icon left by its scaled width plus 5, outside the row's left edge. For
            // example, a 60-wide icon at scale 0.7 is offset by -47.
            PositionUtil.setAnchor(newIcon, Align.left, -newIcon.getWidth() * newIcon.getScaleX() - 5, 0);
        }
    }

    /**
     * Draws a frame from the common_window_tile region: 15-px corners, edge strips repeated 21
     * times across and twice down, and a solid fill over the interior. Every piece is drawn at
     * half size and tinted with the row colour. Only the right column, the bottom row and the
     * top-right corner get a shadow copy, offset by (+2, -2).
     */
    private class Background extends Actor {
        private static final float SCALE = 0.5f;
        private static final int HORIZONTAL_REPEAT = 21;
        private static final int VERTICAL_REPEAT = 2;
        /**
         * Ordered, AtlasSprite-typed lists; draw renders them in insertion order.
         */
        private final Array<AtlasSprite> sprites = new Array<>(true, 64, AtlasSprite.class);
        private final Array<AtlasSprite> shadows = new Array<>(true, 64, AtlasSprite.class);
        private final Color BG_COLOR;
        /**
         * Solid rectangle in the same colour as BG_COLOR, covering the area inside the frame.
         */
        private final FillRectObject fill;

        public Background(final boolean priority) {
            if (priority) {
                BG_COLOR = new Color(1, 0.9453125f, 0.75390625f, 1);
                fill = new FillRectObject(1, 0.9453125f, 0.75390625f, 1);
            } else {
                BG_COLOR = new Color(0.75f, 0.7089844f, 0.5654297f, 1);
                fill = new FillRectObject(0.75f, 0.7089844f, 0.5654297f, 1);
            }
            this.setSize(WIDTH, HEIGHT);

            final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            final AtlasRegion region = atlas.findRegion("common_window_tile");
            final Texture texture = region.getTexture();
            // Tile size without its 15-px border on each side. For example, a 60×60 tile leaves a
            // 30×30 middle.
            final int height = region.originalHeight - 30;
            final int width = region.originalWidth - 30;

            // row1
            {
                final int x1 = 15;
                final int y1 = 15;

                final AtlasRegion upLeftR = new AtlasRegion(texture, region.getRegionX(), region.getRegionY(), x1, y1);
                final AtlasSprite upLeftS = new AtlasSprite(upLeftR);
                // The top row sits above the bottom corner plus two repeated middle heights,
                // halved, plus the 2-px lift. For a 60×60 tile this is (60 + 15) × 0.5 + 2 = 39.5.
                final float row1Y = ((height * 2) + y1) * SCALE + 2;
                setupSprite(upLeftS, 0, row1Y);

                final AtlasRegion up = new AtlasRegion(texture, region.getRegionX() + x1, region.getRegionY(), width, y1);
                for (int i = 0; i < HORIZONTAL_REPEAT; i++) {
                    final AtlasSprite sprite = new AtlasSprite(up);
                    // Strip i starts after the corner: (15 + width × i) × 0.5, giving 7.5, 22.5,
                    // 37.5… for a 30-wide middle.
                    setupSprite(sprite, (width * i + x1) * SCALE, row1Y);
                }

                final AtlasRegion upRightR = new AtlasRegion(texture, region.getRegionX() + x1 + width, region.getRegionY(), x1, y1);
                final AtlasSprite upRightS = new AtlasSprite(upRightR);
                // The right column starts after the corner and 21 strips. For a 30-wide middle
                // this is (15 + 630) × 0.5 = 322.5.
                final float row1X = (x1 + (width * HORIZONTAL_REPEAT)) * SCALE;
                setupSprite(upRightS, row1X, row1Y);
                final AtlasSprite shadow1 = new AtlasSprite(upRightR);
                // This is the only top-row piece with a shadow, so the right side's shadow reaches
                // the top.
                setupShadow(shadow1, upRightS.getX() + 2, upRightS.getY() - 2);
            }

            // row2
            {
                final int x1 = 15;
                // The left edge is cut from the tile's left 15-px column, below the top corner.
                final AtlasRegion leftR = new AtlasRegion(texture, region.getRegionX(), region.getRegionY() + x1, x1, height);
                for (int i = 0; i < VERTICAL_REPEAT; i++) {
                    final AtlasSprite sprite = new AtlasSprite(leftR);
                    // The left edge gets no shadow entry. Only the right and bottom sides cast
                    // shadows.
                    setupSprite(sprite, 0, (height * i + x1) * SCALE + 2);
                }

                // The right edge is cut from the tile's right 15-px column and placed at the same
                // x as the right corners.
                final AtlasRegion rightR = new AtlasRegion(texture, region.getRegionX() + x1 + width, region.getRegionY() + x1, x1, height);
                for (int i = 0; i < VERTICAL_REPEAT; i++) {
                    final AtlasSprite sprite = new AtlasSprite(rightR);
                    final float rightX = (x1 + (width * HORIZONTAL_REPEAT)) * SCALE;
                    setupSprite(sprite, rightX, (height * i + x1) * SCALE + 2);
                    final AtlasSprite shadow = new AtlasSprite(rightR);
                    setupShadow(shadow, sprite.getX() + 2, sprite.getY() - 2);
                }
            }

            // row3
            {
                final int x1 = 15;
                final int y1 = 15;
                // The bottom-left corner is taken from the tile's bottom strip, since the region y
                // is offset by the border plus the middle height.
                final AtlasRegion upLeftR = new AtlasRegion(texture, region.getRegionX(), region.getRegionY() + x1 + height, x1, y1);
                final AtlasSprite upLeftS = new AtlasSprite(upLeftR);
                // The bottom row sits at y = 2 instead of 0, so its shadows at y − 2 land at 0,
                // inside the actor.
                setupSprite(upLeftS, 0, 2);
                final AtlasSprite shadow1 = new AtlasSprite(upLeftR);
                setupShadow(shadow1, upLeftS.getX() + 2, upLeftS.getY() - 2);

                final AtlasRegion up = new AtlasRegion(texture, region.getRegionX() + x1, region.getRegionY() + x1 + height, width, y1);
                for (int i = 0; i < HORIZONTAL_REPEAT; i++) {
                    final AtlasSprite sprite = new AtlasSprite(up);
                    // Each bottom strip gets a shadow, which forms the frame's bottom shadow line.
                    setupSprite(sprite, (width * i + x1) * SCALE, 2);
                    final AtlasSprite shadow2 = new AtlasSprite(up);
                    setupShadow(shadow2, sprite.getX() + 2, sprite.getY() - 2);
                }

                final AtlasRegion upRightR = new AtlasRegion(texture, region.getRegionX() + x1 + width, region.getRegionY() + x1 + height, x1, y1);
                final AtlasSprite upRightS = new AtlasSprite(upRightR);
                final float row1X = (x1 + (width * HORIZONTAL_REPEAT)) * SCALE;
                setupSprite(upRightS, row1X, 2);
                final AtlasSprite shadow3 = new AtlasSprite(upRightR);
                setupShadow(shadow3, upRightS.getX() + 2, upRightS.getY() - 2);
            }
            // The fill spans the 21 strips by 2 middles at half scale, starting just inside the
            // scaled corners at (7.5, 9.5). For a 30×30 middle it is 315×30.
            fill.setSize(width * HORIZONTAL_REPEAT * SCALE, height * VERTICAL_REPEAT * SCALE);
            fill.setPosition(15 * SCALE, 15 * SCALE + 2);
        }

        /**
         * Adds the sprite to the drawn list and applies the tint. The size is halved before
         * positioning, so x and y are in the scaled layout.
         */
        private void setupSprite(final AtlasSprite sprite, final float x, final float y) {
            sprites.add(sprite);
            sprite.setColor(BG_COLOR);
            sprite.setSize(sprite.getWidth() * SCALE, sprite.getHeight() * SCALE);
            sprite.setPosition(x, y);
        }

        private void setupShadow(final AtlasSprite sprite, final float x, final float y) {
            shadows.add(sprite);
            // Each shadow gets its own half-transparent black colour.
            sprite.setColor(new Color(0, 0, 0, 0.5f));
            sprite.setSize(sprite.getWidth() * SCALE, sprite.getHeight() * SCALE);
            sprite.setPosition(x, y);
        }

        @Override
        public void draw(final Batch batch, final float parentAlpha) {
            for (final AtlasSprite shadow : shadows) {
                shadow.draw(batch);
            }
            for (final AtlasSprite sprite : sprites) {
                sprite.draw(batch);
            }
            fill.draw(batch, parentAlpha);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        for (final Disposable disposable : autoDisposables) {
            disposable.dispose();
        }
    }
}
