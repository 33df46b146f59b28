/*
 * Implements a shop tab button that shows its category icon and a count badge, and builds the
 * horizontally scrolling content shown when the tab is selected, but only when that content is
 * first needed. init draws the icon with a shadow, adds a badge when the model reports new
 * entries, and installs an endless action that keeps the badge text in step with model.newCount.
 * On its first call, getScroll builds the content: storage and debug tabs hand it to
 * StorageTabContent, while other tabs lay out ShopItem actors left to right, creating them five
 * per action step and revealing them all in the last step. search asks for text input and scrolls
 * to the match on the game thread.
 */
package com.quatera.moo.scene.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BadgeObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.shop.model.ShopItemModel;
import com.quatera.moo.scene.shop.model.ShopTabModel;
import com.quatera.moo.scene.shop.storage.StorageTabContent;

import java.util.Iterator;

public class ShopTab extends CommonSmallButton {
    private ScrollPaneH scroll;
    /**
     * ShopItems in creation order, filled by getScroll; search depends on this order matching
     * their left-to-right layout when it adds up scroll offsets.
     */
    final Array<ShopItem> items = new Array<>(true, 1024, ShopItem.class);
    private BadgeObject badge;
    /**
     * Last count written to the badge; update compares against it so the text is rebuilt only when
     * model.newCount changes.
     */
    private int newCount;
    /**
     * Set only by getScroll for storage-layout tabs and null otherwise, which is how search picks
     * its path.
     */
    StorageTabContent storageTabContent;
    final ShopTabModel model;
    private final FarmScene farmScene;
    private final ShopCallback shopCallback;

    ShopTab(final RootStage rootStage, final FarmScene farmScene, final ShopTabModel model, final ShopCallback shopCallback) {
        super(rootStage);
        this.farmScene = farmScene;
        this.model = model;
        this.shopCallback = shopCallback;
        this.se = "se/select.wav";
    }

    @Override
    public void init() {
        super.init();
        // Both the atlas name and the region key come from the tab type, so that atlas must
        // already be loaded in the asset manager.
        final TextureAtlas base = rootStage.assetManager.get(model.type.getAtlasName(), TextureAtlas.class);
        final AtlasImage icon = new AtlasImage(base.findRegion(model.type.getIconKey())) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before the sprite so it sits beneath the icon.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -3);
                super.draw(batch, parentAlpha);
            }
        };
        this.imageGroup.addActor(icon);
        PositionUtil.setAnchor(icon, Align.center, 0, 2);

        // The badge exists only if there were new entries when init ran; update refreshes its text
        // but never creates one later.
        if (this.model.newCount > 0) {
            this.badge = new BadgeObject(rootStage) {
                @Override
                public void act(float delta) {
                    super.act(delta);
                    // Once the model count reaches zero, the badge detaches itself from the icon
                    // group, though the field still refers to it for update and dispose.
                    if (ShopTab.this.model.newCount > 0) {
                        return;
                    }
                    this.remove();
                }
            };
            this.imageGroup.addActor(this.badge);
            this.badge.setScale(this.badge.getScaleX() * 0.4f);
            newCount = model.newCount;
            this.badge.updateText(Integer.toString(newCount));
        }
        // Polls the model on every act so the badge follows counts changed elsewhere.
        addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                update();
            }
        })));
    }

    private void update() {
        if (newCount != model.newCount) {
            newCount = model.newCount;
            if (badge != null) {
                badge.updateText(Integer.toString(newCount));
            }
        }
    }

    @Override
    public void dispose() {
        if (this.badge != null) {
            this.badge.dispose();
        }
        // Each item is disposed before the list is emptied below.
        for (final Iterator<ShopItem> itr = this.items.iterator(); itr.hasNext(); ) {
            final ShopItem shopItem = itr.next();
            shopItem.dispose();
        }
        if (this.storageTabContent != null) {
            this.storageTabContent.dispose();
        }
        this.items.clear();
    }

    @Override
    public final void onClick() {
        Logger.debug(model.type.name());
        shopCallback.onTabSwitch(this);
    }

    /**
     * Returns the cached pane after the first call; the first call chooses the storage layout or
     * the item layout.
     */
    ScrollPaneH getScroll() {
        if (this.scroll != null) {
            return this.scroll;
        }
        if (showsContentsWithStorageLayout()) {
            storageTabContent = new StorageTabContent(rootStage, farmScene, model.items, shopCallback);
            scroll = new ScrollPaneH(rootStage, storageTabContent);
            this.scroll.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
            return this.scroll;
        }
        final Array<Action> array = new Array<>(true, model.items.size, Action.class);
        final Group g = new Group();
        g.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 158 - 18);
        this.scroll = new ScrollPaneH(rootStage, g);
        this.scroll.setSize(g.getWidth(), g.getHeight());

        // A mutable holder lets the local classes below share the running x position, which starts
        // at a 40 left margin.
        final class WidthAccumulator {
            private float width = 40.0f;
        }
        final WidthAccumulator acc = new WidthAccumulator();
        // Creates up to five shop items starting at the given index
        final class ItemInitializer implements Runnable {
            private final int start;

            public ItemInitializer(int start) {
                this.start = start;
            }

            @Override
            public void run() {
                // Each item goes at the accumulated width, and then 80 is added as a gap; with
                // items 100 wide, x is 40, 220, 400 and so on, each shifted by the sensor housing
                // offset.
                for (int i = start; i < start + 5; i++) {
                    if (i >= model.items.size) {
                        return;
                    }
                    final ShopItemModel model = ShopTab.this.model.items.get(i);
                    final ShopItem item = new ShopItem(rootStage, farmScene, model, shopCallback);
                    // Items stay hidden until the final step so that a partly built row is never
                    // shown.
                    item.setVisible(false);
                    items.add(item);
                    g.addActor(item);
                    acc.width += item.getWidth();
                    item.setX(acc.width - item.getWidth() + PositionUtil.IPhoneX.getSensorHousingOffset());
                    item.setY(g.getHeight() / 2 - item.getHeight() / 2);
                    acc.width += 80.0f;
                }
            }
        }
        // The first batch is built at once, so items holds up to five entries as soon as getScroll
        // returns.
        new ItemInitializer(0).run();
        // Later batches each run after a 0.002 second delay in one sequence, spreading creation
        // across frames; with 12 items, batches start at 0, 5 and 10.
        for (int i = 5; i < this.model.items.size; i += 5) {
            array.add(Actions.delay(0.002f, Actions.run(new ItemInitializer(i))));
        }
        array.add(Actions.run(new Runnable() {
            @Override
            public void run() {
                for (final ShopItem item : ShopTab.this.items) {
                    item.setVisible(true);
                }
                // The last item left a trailing 80 gap in the total; taking 40 off leaves a right
                // margin equal to the left one. One 100-wide item gives 40+100+80-40 = 180.
                acc.width -= 40.0f;
                g.setWidth(acc.width + PositionUtil.IPhoneX.getSensorHousingOffset() * 2);
                ShopTab.this.scroll.layout();
                // Restores this tab type's saved scroll position from session data, or 0 when none
                // is stored.
                final float scrollX = rootStage.gameData.sessionData.shopScroll.get(model.type.index, 0);
                ShopTab.this.scroll.setScrollX(scrollX);
                ShopTab.this.scroll.updateVisualScroll();
            }
        }));
        // The sequence is attached to this tab actor, so the remaining batches advance only while
        // the tab is acting.
        this.addAction(Actions.sequence((Action[]) array.toArray()));

        return this.scroll;
    }

    public boolean showsContentsWithStorageLayout() {
        return model.type == ShopTabModel.TabType.storage || model.type == ShopTabModel.TabType.debug;
    }

    /**
     * The storage path throws if getScroll has not run yet; the other path relies on libGDX
     * Array.first, which throws when items is empty.
     */
    public Group getFirstShopItem() {
        if (this.showsContentsWithStorageLayout()) {
            if (this.storageTabContent == null) {
                throw new IllegalStateException("収納タブ、もしくはデバックタブのコンテンツを初期化前に先頭のActorを取得しようとしました。");
            }
            return this.storageTabContent.getFirstShopItem();
        } else {
            return this.items.first();
        }
    }

    public void search() {
        Gdx.input.getTextInput(new Input.TextInputListener() {
            @Override
            public void input(final String text) {
                // The entered text is handled inside runGameThread because the search reads and
                // moves actors.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Storage content does its own text search; other tabs accept only an
                        // integer decoration id.
                        if (storageTabContent != null) {
                            storageTabContent.searchAndSelect(text);
                            return;
                        }
                        final int id;
                        try {
                            id = Integer.parseInt(text);
                        } catch (final NumberFormatException e) {
                            Logger.debug("Invalid number:" + text, e);
                            return;
                        }

                        final ScrollPaneH scroll = getScroll();
                        // The offset adds each earlier item's width plus the 80 gap, without the
                        // left margin and sensor offset, so the found item lands where the first
                        // item sits when unscrolled.
                        int w = 0;
                        for (final ShopItem shopItem : items) {
                            if (shopItem.model.shop.id == id) {
                                scroll.setScrollX(w);
                                scroll.updateVisualScroll();
                                return;
                            }
                            w += shopItem.getWidth() + 80.0f;
                        }
                        Logger.debug("deco id:" + id + " not found in " + model.type + " tab.");
                    }
                });
            }

            @Override
            public void canceled() {
                // noop
            }
        }, "デコID検索", "", "検索したいデコのIDを入力してください。");
    }
}
