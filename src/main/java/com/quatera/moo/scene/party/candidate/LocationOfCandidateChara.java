/*
 * Lays out candidate tiles in pages of up to five and shows one page at a time between previous
 * and next buttons. init sorts the characters, builds every CandidateChara into page groups, then
 * adds the buttons, whose visibility is recomputed each frame from the current page index. next
 * and previous move the clamped index, and update swaps the shown page. updateCharaStatus matches
 * each tile to the model's invitation state. With an empty list, init builds nothing.
 */
package com.quatera.moo.scene.party.candidate;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.party.PartyManager;
import com.quatera.moo.scene.party.PartyScene;
import com.quatera.moo.scene.party.model.PartyModel;

import java.util.Comparator;

public class LocationOfCandidateChara extends AbstractComponent {
    private final RootStage rootStage;
    private final PartyScene parent;
    private final PartyModel model;
    /**
     * Sorted in place during init, so the caller's array order changes as well.
     */
    private final Array<Chara> charas;

    private final Group charaLocation = new Group();
    /**
     * One HorizontalGroup2 per page; all pages stay alive, and only the current one is attached.
     */
    private Array<Group> layers = new Array<>();
    private int index = 0;
    private final Array<CandidateChara> charaObjects = new Array<>();
    private AbstractButton previousButton;
    private AbstractButton nextButton;

    public LocationOfCandidateChara(RootStage rootStage, PartyScene parent, Array<Chara> charas) {
        this.rootStage = rootStage;
        this.parent = parent;
        this.model = parent.getModel();
        this.charas = charas;
    }

    @Override
    public void init() {
        // Returning here also skips update, so index % layers.size is never taken with zero pages.
        if (charas.size == 0) return;

        setSize(RootStage.GAME_WIDTH, 130f);

        charaLocation.setSize(getWidth(), getHeight());
        addActor(charaLocation);
        PositionUtil.setAnchor(charaLocation, Align.bottom, 0, 0);

        layers = makeCharaLayers();

        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas.AtlasRegion region = commonAtlas.findRegion("common_button_next");
        addActor(previousButton = new AbstractButton(rootStage, region) {
            @Override
            public void onClick() {
                previous();
            }
        });
        previousButton.setDefaultScale(0.7f);
        PositionUtil.setAnchor(previousButton, Align.left, 0, 0);
        // Runs every frame, so the button is shown only when a page exists before the current one.
        previousButton.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                previousButton.setVisible(index > 0);
            }
        })));

        addActor(nextButton = new AbstractButton(rootStage, region) {
            @Override
            public void onClick() {
                next();
            }
        });
        nextButton.setDefaultScale(0.7f);
        nextButton.image.setFlip(true);
        nextButton.shadow.setFlip(true);
        PositionUtil.setAnchor(nextButton, Align.right, 0, 0);
        nextButton.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                // For example, 12 candidates make 3 pages, so next shows on pages 0 and 1 only.
                nextButton.setVisible(index < (layers.size - 1));
            }
        })));

        update();
    }

    private void update() {
        // Detaches the previous page without disposing it, so its tiles keep their state for
        // later.
        charaLocation.clearChildren();

        Group layer = layers.get(index % layers.size);
        charaLocation.addActor(layer);
        PositionUtil.setAnchor(layer, Align.bottom, 0, 5);
    }

    private void next() {
        // Stays on the last page when already there; previous clamps the same way at 0.
        index = Math.min(++index, layers.size - 1);
        update();
    }

    private void previous() {
        index = Math.max(0, --index);
        update();
    }

    private Array<Group> makeCharaLayers() {
        final Array<Group> result = new Array<>();

        // Orders by status enum order first, then by progress, highest first. For example, two
        // candidates with the same status and progress 80 and 30 sort as 80, then 30.
        charas.sort(new Comparator<Chara>() {
            @Override
            public int compare(final Chara o1, final Chara o2) {
                final CollectionManager.CharaStatus status1 = CollectionManager.getCharaStatus(rootStage.gameData, o1.id);
                final CollectionManager.CharaStatus status2 = CollectionManager.getCharaStatus(rootStage.gameData, o2.id);
                final int r = status1.compareTo(status2);
                if (r != 0) return r;

                final int progress1 = CollectionManager.getCharaProgress(rootStage.gameData, o1.id);
                final int progress2 = CollectionManager.getCharaProgress(rootStage.gameData, o2.id);
                return (progress2 < progress1) ? -1 : (progress2 == progress1 ? 0 : 1);
            }
        });

        int counter = 0;
        // This first instance is replaced at once, because counter 0 gives mod 0.
        HorizontalGroup2 hg2 = new HorizontalGroup2();
        for (Chara chara : charas) {
            // Every fifth candidate starts a new page, so 12 candidates give pages of 5, 5 and 2.
            int mod = counter % 5;
            if (mod == 0) {
                hg2 = new HorizontalGroup2();
                result.add(hg2);
                hg2.setScale(0.55f);
                hg2.padLeft(35);
                hg2.padRight(35);
                hg2.space(50);
            }
            CandidateChara c = new CandidateChara(rootStage, chara, parent, lotteryToRewardItem(rootStage, chara));
            charaObjects.add(c);
            hg2.addActor(c);
            // Fixes the size to the preferred size once a page is full or the last candidate is
            // placed.
            if (mod == 4 || counter == (charas.size - 1)) {
                // 最後の調整
                hg2.setSize(hg2.getPrefWidth(), hg2.getPrefHeight());
            }
            counter++;
        }

        return result;
    }

    /**
     * Returns the item stored for this character in party_data.rewardItem. It returns null if the
     * room is locked, the character has no entry or the id matches no item.
     */
    private Item lotteryToRewardItem(RootStage rootStage, Chara chara) {
        if (!PartyManager.isRoomUnlocked(rootStage.gameData)) {
            return null;
        }

        if (!rootStage.gameData.userData.party_data.rewardItem.containsKey(chara.id)) {
            return null;
        }

        final Item item = ItemHolder.INSTANCE.findById(rootStage.gameData.userData.party_data.rewardItem.get(chara.id));
        if (item == null) {
            return null;
        }

        return item;
    }

    /**
     * An invited tile with an item shows its item and stops taking touches; an invited tile
     * without an item is hidden. Tiles that are not invited get the reverse.
     */
    public void updateCharaStatus() {
        for (CandidateChara i : charaObjects) {
            boolean invited = model.isInvited(i.chara);
            if (invited) {
                if (i.item != null) {
                    i.showMaterialItem();
                    i.setTouchable(Touchable.disabled);
                } else {
                    i.setVisible(false);
                }
            } else {
                if (i.item != null) {
                    i.hideMaterialItem();
                    i.setTouchable(Touchable.enabled);
                } else {
                    i.setVisible(true);
                }
            }
        }
    }

    /**
     * Returns the first tile in sorted order across all pages, so it needs at least one candidate.
     */
    public CandidateChara getSniff() {
        return charaObjects.first();
    }

    @Override
    public void dispose() {
        // Disposes every tile, including those on pages not currently shown.
        for (CandidateChara charaObject : charaObjects) {
            charaObject.dispose();
        }
    }
}
