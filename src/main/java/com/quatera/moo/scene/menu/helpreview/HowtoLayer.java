/*
 * Builds the menu page that lists HowTo entries as buttons. The entries sit eight to a page and
 * two to a row, on fixed-size pages inside a horizontal scroll pane, and left and right arrows
 * step between the pages. initLazy runs the builders in order because showPage needs the page
 * count, the scroll pane and both arrows to exist already. Pressing an entry whose story counts as
 * finished opens its help images through the stage's help layer; any other entry opens a
 * confirmation dialog with its hint. Text objects, buttons and arrows are collected in one list
 * and disposed with the layer.
 */
package com.quatera.moo.scene.menu.helpreview;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.ArrowButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.ConfirmationDialog;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.HowTo;
import com.quatera.moo.entity.staticdata.HowToHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.entity.staticdata.StoryScriptHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.menu.MenuItemLayer;
import com.quatera.moo.scene.menu.SubMenuScene;

public class HowtoLayer extends MenuItemLayer {
    /**
     * Number of pages built by initReviewItemButtons, one per block of eight entries; showPage
     * derives the last page index from it.
     */
    private int pageCount;
    /**
     * Index of the page last passed to showPage; the arrows step from this value.
     */
    private int showingPage;
    private ScrollPaneH pageScroll;
    private ArrowButton leftArrow;
    private ArrowButton rightArrow;
    /**
     * Objects this layer creates that need disposing; each button's title is disposed by the
     * button itself instead.
     */
    private final Array<Disposable> disposables = new Array<Disposable>();

    public HowtoLayer(final RootStage rootStage, final SubMenuScene menuScene) {
        super(rootStage, menuScene);
    }

    @Override
    protected void initLazy() {
        initDescription();
        initReviewItemButtons();
        initArrows();
        showPage(0);
    }

    private void initDescription() {
        final TextObject description = new TextObject(rootStage, 512, 64);
        disposables.add(description);
        description.setFont(1);
        description.setColor(Color.BLACK);
        description.setText(LocalizeHolder.INSTANCE.getText("howto_text2"), 22, 0, -1);
        this.addActor(description);
        PositionUtil.setAnchor(description, Align.top, 0, -55);
    }

    private void initReviewItemButtons() {
        final int countPerPages = 8;
        final int width = 600;
        final int height = 320;

        final HorizontalGroup hg = new HorizontalGroup();
        hg.space(20);
        hg.padTop(2);
        hg.padBottom(5);

        final Array<HowTo> howtos = HowToHolder.INSTANCE.findAll();
        // Each pass builds one page from the next block of eight. For example, 19 entries give
        // pages starting at 0, 8 and 16, and the last page holds only entries 16 to 18; zero
        // entries build no page and leave pageCount at 0.
        for (int i = 0; i < howtos.size; i += countPerPages) {
            final Group page = createReviewItemPage(howtos, i, i + countPerPages - 1, width, height);
            hg.addActor(page);
            pageCount += 1;
        }
        hg.pack();

        pageScroll = new ScrollPaneH(rootStage, hg);
        pageScroll.setupFadeScrollBars(0, 0);
        pageScroll.setSize(width, height);
        // Removes the pane's own input listeners, so scrolling is driven by showPage setting the
        // scroll percentage.
        pageScroll.clearListeners();
        this.addActor(pageScroll);
        PositionUtil.setAnchor(pageScroll, Align.top, 0, -110);
        pageScroll.layout();
    }

    private Group createReviewItemPage(final Array<HowTo> howTos, final int fromIndex, final int toIndex, final float width, final float height) {
        final Group group = new Group();
        group.setSize(width, height);
        final Table table = new Table();
        table.setWidth(width);
        table.setHeight(height);
        for (int i = fromIndex; i <= toIndex; ++i) {
            // The last page may cover indices past the end of the list; those slots are skipped.
            if (i >= howTos.size) {
                continue;
            }
            final CommonButton button = createReviewItemButton(howTos.get(i));
            disposables.add(button);
            table.add(button).expand().uniformY();
            // Breaks the row after every odd index; each page starts at a multiple of eight, so
            // this gives two buttons per row and at most four rows.
            if (i % 2 == 1) {
                table.row();
            }
        }
        // Pads short pages with blank rows up to four so uniformY keeps the row height the same on
        // every page; for example, a page with four buttons ends two rows and gets two blank ones.
        for (int i = table.getRows(); i < 4; ++i) {
            final Actor blank = new Actor();
            table.add(blank).expand().uniformY();
            table.row();
        }
        table.layout();
        group.addActor(table);
        PositionUtil.setCenter(table, 0, 0);
        return group;
    }

    private CommonButton createReviewItemButton(final HowTo howTo) {
        final CommonButton button = new CommonButton(rootStage) {
            private TextObject title;

            @Override
            public void onClick() {
                HowtoLayer.this.showReview(howTo);
            }

            @Override
            public void init() {
                super.init();
                final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                final AtlasImage image = new AtlasImage(common.findRegion("common_icon_base4")) {
                    @Override
                    public void draw(final Batch batch, final float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 1.5f, -1.5f);
                        super.draw(batch, parentAlpha);
                    }
                };
                imageGroup.addActor(image);
                image.setScaleX(1.175f);
                PositionUtil.setCenter(image, 0, 3);

                title = new TextObject(rootStage, 512, 64);
                title.setFont(1);
                title.setColor(Color.BLACK);
                title.setText(howTo.getName(rootStage.gameData.sessionData.lang), 22, 0, 270);
                imageGroup.addActor(title);
                PositionUtil.setCenter(title, 0, 0);

                // Finished entries only shift the shadow by -4, 6; unfinished ones bring the
                // shadow to the front of its parent and place it at 0, 0.
                if (HowtoLayer.this.isFinishedStory(howTo)) {
                    shadow.moveBy(-4, 6);
                } else {
                    shadow.toFront();
                    shadow.setPosition(0, 0);
                }
            }

            @Override
            public void dispose() {
                super.dispose();
                // The title is owned by this button and is not in the layer's list, so it is
                // released here; it is null if init never ran.
                if (title != null) {
                    title.dispose();
                }
            }
        };
        // Enlarges the button 1.5 times and widens the image and shadow by a further 1.15. It then
        // sets the size to the scaled extent so the page table reserves the enlarged footprint;
        // the bottom-left origin keeps the scaling anchored at the cell's corner.
        button.setScale(button.getScaleX() * 1.5f);
        button.image.setScaleX(button.image.getScaleX() * 1.15f);
        button.shadow.setScaleX(button.shadow.getScaleX() * 1.15f);
        button.setSize(button.getWidth() * button.getScaleX(), button.getHeight() * button.getScaleY());
        button.setOrigin(Align.bottomLeft);
        return button;
    }

    private void initArrows() {
        leftArrow = new ArrowButton(rootStage) {
            @Override
            public void onClick() {
                HowtoLayer.this.showPreviousPage();
            }
        };
        disposables.add(leftArrow);
        leftArrow.setScale(0.25f);
        addActor(leftArrow);
        PositionUtil.setAnchor(leftArrow, Align.left, 60, 0);

        rightArrow = new ArrowButton(rootStage) {
            @Override
            public void onClick() {
                HowtoLayer.this.showNextPage();
            }
        };
        disposables.add(rightArrow);
        rightArrow.setScale(0.25f);
        addActor(rightArrow);
        rightArrow.setFlip(true);
        PositionUtil.setAnchor(rightArrow, Align.right, -60, 0);
    }

    void showPreviousPage() {
        // Clamps at page 0, so pressing left on the first page stays there.
        showPage(Math.max(0, showingPage - 1));
    }

    void showNextPage() {
        showPage(Math.min(showingPage + 1, pageCount));
    }

    private void showPage(final int page) {
        final int maxPage = pageCount - 1;
        // Maps the page to a scroll fraction, e.g. page 1 of 3 gives 1 / 2 = 0.5; with one page or
        // none, maxPage is not positive and the fraction is 0, avoiding a division by zero.
        pageScroll.setScrollPercentX(maxPage > 0 ? (float) page / maxPage : 0);
        // Each arrow shows only when a page lies in its direction, so the first page hides the
        // left arrow and the last page hides the right.
        leftArrow.setVisible(page > 0);
        rightArrow.setVisible(page < pageCount - 1);
        showingPage = page;
    }

    boolean isFinishedStory(final HowTo howTo) {
        // Story id 1 always counts as finished; any other story counts only when its stored
        // progress is exactly 100.
        return howTo.story_id == 1 || UserDataManager.getStoryProgress(rootStage.gameData, howTo.story_id) == 100;
    }

    void showReview(final HowTo howTo) {
        // Unfinished entries get a dialog built from the entry's hint title and text in the
        // session language, shown over the menu scene.
        if (isFinishedStory(howTo)) {
            showTutorialHelpImagesOf(howTo);
        } else {
            final Lang lang = rootStage.gameData.sessionData.lang;
            final ConfirmationDialog dialog = new ConfirmationDialog(rootStage,
                    howTo.getHintTitle(lang), 29,
                    howTo.getHintText(lang), 23);
            dialog.showScene(getMenuScene());
        }
    }

    private void showTutorialHelpImagesOf(final HowTo howTo) {
        final StoryScript script = StoryScriptHolder.INSTANCE.findById(howTo.storyscript_id);
        // A missing script only logs a debug message, and nothing is shown.
        if (script == null) {
            Logger.debug("[ERROR]Could not find a story script for " + howTo.toString());
            return;
        }
        final String[] imageFiles = script.image_file;
        final String[] helpTitles = script.getHelpTitle(rootStage.gameData.sessionData.lang);
        final String[] helpSentences = script.getHelpSentence(rootStage.gameData.sessionData.lang);
        // Passes the script's image files and the localized help titles and sentences to the
        // shared help layer, together with the script's target id.
        rootStage.helpLayer.showHelpWindow(script.target_id, imageFiles, helpTitles, helpSentences, null, true);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Disposes every collected description, button and arrow after the base layer has been
        // disposed.
        for (Disposable d : disposables) {
            d.dispose();
        }
    }
}
