/*
 * A bottom strip that lists the resting characters of the travel model as standing figures, six
 * per page. The constructor splits the models into pages and shows the first page. The prev and
 * next buttons check currentPage every frame to set their own visibility. Clicking one detaches
 * the current page's figures, moves the page index within bounds and lays out the new page on
 * charaLayer. getCharacters returns every built figure, whichever page is shown.
 */
package com.quatera.moo.scene.travel.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.travel.model.TravelCharacterModel;
import com.quatera.moo.scene.travel.model.TravelModel;

public class TravelCharacterSelectGroup extends Group {
    /**
     * Height of the strip; its width is the full game width.
     */
    public static final int BOTTOM_HEIGHT = 160;

    private static final int CHARA_PER_PAGE = 6;
    /**
     * Pages in display order; each holds at most CHARA_PER_PAGE figures and only the last can be
     * shorter.
     */
    private final Array<Array<TravelCharacter>> pages = new Array<>();
    private final Group charaLayer;
    private int currentPage = 0;

    public TravelCharacterSelectGroup(final RootStage rootStage, TravelModel model) {
        setSize(RootStage.GAME_WIDTH, BOTTOM_HEIGHT);
        final WavyBorderObject bg = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, BOTTOM_HEIGHT);
        bg.setColor(1, 1, 1, 0.66f);
        addActor(bg);

        // An empty first page exists from the start so pages.get(0) works even when no figure is
        // built.
        Array<TravelCharacter> page = new Array<>(CHARA_PER_PAGE);
        pages.add(page);
        for (final TravelCharacterModel characterModel : model.rest) {
            // A model whose figure throws NullPointerException while being built is logged by its
            // English name and left out.
            try {
                final TravelCharacter character = new TravelCharacter(rootStage, characterModel);
                // A new page opens only when a built figure is ready to add, so skipped models
                // never leave an empty trailing page.
                if (page.size >= CHARA_PER_PAGE) {
                    page = new Array<>(CHARA_PER_PAGE);
                    pages.add(page);
                }
                page.add(character);
            } catch (NullPointerException e) {
                Logger.debug("skip:" + characterModel.chara.name_en);
            }

        }

        charaLayer = new Group();
        addActor(charaLayer);
        charaLayer.setSize(getWidth(), getHeight());
        PositionUtil.setCenter(charaLayer, 0, 0);
        page = pages.get(currentPage);
        for (int i = 0; i < page.size; ++i) {
            final TravelCharacter character = page.get(i);
            character.startStanding();
            // Figures start at scale 1, so this gives 0.73, the same absolute scale showCharas
            // sets when a page is shown again.
            character.setScale(character.getScaleX() * 0.73f);
            charaLayer.addActor(character);
            // Spaces figures around the centre, one unscaled width plus 35 apart. With 3 on the
            // page, size/2 is 1 and size%2-1 is 0, so i = 0, 1, 2 gives -(w+35), 0 and w+35. With
            // an even count the last term shifts the whole row right by half a width.
            float x = (i - page.size/2) * (character.getWidth() + 35) - character.getWidth() * (page.size%2-1)/2;
            PositionUtil.setAnchor(character, Align.bottom, x, 0);
        }
        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AbstractButton prevButton = new AbstractButton(rootStage, atlas.findRegion("common_button_next")) {
            @Override
            public void onClick() {
                prev();
            }
        };
        addActor(prevButton);
        prevButton.setDefaultScale(0.7f);
        PositionUtil.setAnchor(prevButton, Align.left, 10, 0);
        prevButton.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Checked every frame, so the button is hidden on the first page.
                prevButton.setVisible(currentPage > 0);
            }
        })));

        final AbstractButton nextButton = new AbstractButton(rootStage, atlas.findRegion("common_button_next")) {
            @Override
            public void onClick() {
                next();
            }
        };
        addActor(nextButton);
        nextButton.setDefaultScale(0.7f);
        // Mirrors the same arrow art that the prev button uses, to point the other way.
        nextButton.image.setFlip(true);
        nextButton.shadow.setFlip(true);
        PositionUtil.setAnchor(nextButton, Align.right, -10, 0);
        nextButton.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                nextButton.setVisible(currentPage < pages.size-1);
            }
        })));
    }

    private void next() {
        clearCharas();

        // On the last page the index stays the same and that page is laid out again.
        if(currentPage < pages.size-1) {
            currentPage++;
        }

        showCharas();
    }

    private void prev() {
        clearCharas();

        if(currentPage > 0) {
            currentPage--;
        }

        showCharas();
    }

    private void clearCharas() {
        final Array<TravelCharacter> page = pages.get(currentPage);
        for(TravelCharacter character : page) {
            // Only detaches the figure from charaLayer; it stays in pages so it can be shown
            // again.
            character.remove();
        }
    }

    private void showCharas() {
        final Array<TravelCharacter> page = pages.get(currentPage);
        for (int i = 0; i < page.size; ++i) {
            final TravelCharacter character = page.get(i);
            character.startStanding();
            character.setScale(0.73f);
            charaLayer.addActor(character);
            float x = (i - page.size/2) * (character.getWidth() + 35) - character.getWidth() * (page.size%2-1)/2;
            PositionUtil.setAnchor(character, Align.bottom, x, 0);
        }
    }

    public Array<TravelCharacter> getCharacters() {
        // Capacity assumes full pages; the result holds every figure of all pages in page order.
        final Array<TravelCharacter> result = new Array<>(pages.size * CHARA_PER_PAGE);
        for(Array<TravelCharacter> page : pages) {
            for(TravelCharacter character : page) {
                result.add(character);
            }
        }
        return result;
    }
}
