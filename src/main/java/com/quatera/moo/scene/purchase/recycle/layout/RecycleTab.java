/*
 * Builds the purchase screen's recycle tab as a scene2d component. On the left, a group holds an
 * accumulation bar and an OK button. On the right, one list of recyclable decorations per category
 * is built lazily, cached, and shown one at a time. Selecting a deco in a list updates the shared
 * RecycleTabModel, the bar's percentage and the OK button through refreshAppearance. The OK button
 * opens a confirmation dialog through the PurchaseCallback, and confirming it recycles, reloads
 * and may report tickets. init must run before showDecoList or refreshAppearance, because those
 * read okButton, recycleBarGroup and the switch icon.
 */
package com.quatera.moo.scene.purchase.recycle.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.purchase.PurchaseCallback;
import com.quatera.moo.scene.purchase.recycle.layout.model.RecycleTabModel;
import com.quatera.moo.scene.purchase.recycle.model.RecyclableDecoPresentationLogic;
import com.quatera.moo.scene.purchase.recycle.model.RecyclableDecoType;

import java.util.HashMap;
import java.util.Map;

public class RecycleTab extends AbstractComponent {

    private final RootStage rootStage;
    final PurchaseCallback purchaseCallback;
    final RecycleTabModel model;
    /**
     * Filled lazily by setupDecoList, so only categories that have been shown at least once have
     * an entry.
     */
    final Map<RecyclableDecoType.RecyclableDecoTypeCategory, RecyclableDecoList> decoLists;
    /**
     * Texts shown when the displayed category has no recyclable decos; each is created the first
     * time its category turns out to be empty.
     */
    private final Map<RecyclableDecoType.RecyclableDecoTypeCategory, TextObject> noRecyclableDecoTexts;
    VisibleTouchableStateButton okButton;
    /**
     * Holds the OK button, the next button and the empty-list texts; the deco lists and recycleBar
     * are not in here and are disposed separately.
     */
    private final Array<Disposable> disposables;

    private Group recycleBarGroup;
    RecycleAccumulationBar recycleBar;

    private RecyclableDecoType.RecyclableDecoTypeCategory showingDecoCategory;
    /**
     * Shows the icon of the category the next button will switch to, not the one currently shown.
     */
    private Actor switchDecoTypeButtonIcon;

    public RecycleTab(RootStage rootStage, RecyclableDecoType.RecyclableDecoTypeCategory showingDecoType, PurchaseCallback purchaseCallback) {
        this.rootStage = rootStage;
        this.purchaseCallback = purchaseCallback;
        this.model = new RecycleTabModel(rootStage.gameData);
        this.decoLists = new HashMap<>();
        this.noRecyclableDecoTexts = new HashMap<>();
        this.disposables = new Array<Disposable>();
        this.showingDecoCategory = showingDecoType;
    }

    protected RecyclableDecoType.RecyclableDecoTypeCategory getShowingDecoType() {
        return showingDecoCategory;
    }

    @Override
    public void init() {
        setSize(rootStage.getWidth(), rootStage.getHeight());

        { //UIを配置する
            recycleBarGroup = new Group();

            // The left group widens as the game height shrinks: at height 500 the width is 76 *
            // 0.7692308 + 260 ≈ 318.5, and at 575 it is about 260.8. Its on-screen width decides
            // how wide each deco list is.
            if (RootStage.GAME_HEIGHT <= 575) {
                recycleBarGroup.setSize((576 - RootStage.GAME_HEIGHT) * 0.7692308f + 260, RecyclableDecoList.HEIGHT - 40f);
            } else {
                recycleBarGroup.setSize(260, RecyclableDecoList.HEIGHT - 40f);
            }
            addActor(recycleBarGroup);
            PositionUtil.setAnchor(recycleBarGroup, Align.left, 0, 0);

            final VerticalGroup vg = new VerticalGroup();
            recycleBar = new RecycleAccumulationBar(rootStage, model.getTicketPerPercentage());
            vg.addActor(recycleBar);
            // The bar's percentage and showing percentage start equal; on later selection changes
            // only setPercentage is called.
            final int recycleBarPercentage = model.getRecycleBarPercentage();
            recycleBar.setPercentage(recycleBarPercentage);
            recycleBar.setShowingPercentage(recycleBarPercentage);
            // Clicking asks the callback to show a confirmation dialog, and only that dialog's
            // onOk actually recycles. The button starts untouchable, as set by its own init.
            VisibleTouchableStateButton butt = new VisibleTouchableStateButton(rootStage) {
                @Override
                public void onClick() {
                    RecycleTab.this.purchaseCallback.onRequestToShowDialog(new RecycleConfirmationDialog(rootStage, RecycleTab.this.model) {
                        @Override
                        public void onOk() {
                            RecycleTab.this.recycleSelectingDecos();
                        }
                    });
                }
            };
            okButton = butt;
            disposables.add(butt);
            // Width, height and scale are each cut to 66 percent, and the bottom-left origin keeps
            // the scaled drawing anchored at the actor's position.
            okButton.setScale(okButton.getScaleX() * 0.66f);
            okButton.setSize(okButton.getWidth() * 0.66f, okButton.getHeight() * 0.66f);
            okButton.setOrigin(Align.bottomLeft);
            vg.addActor(okButton);
            // A negative spacing makes the bar and the button overlap by 6 pixels.
            vg.space(-6);
            vg.pack();
            recycleBarGroup.addActor(vg);
            // Shrinks the whole group when its contents are taller than it: a 300-high group
            // holding a 360-high VerticalGroup gets scale 300 / 360 ≈ 0.83. That scale also
            // narrows the group's on-screen width used by setupDecoList.
            if (recycleBarGroup.getHeight() < vg.getHeight()) {
                recycleBarGroup.setScale(recycleBarGroup.getHeight() / vg.getHeight());
            }
            PositionUtil.setAnchor(vg, Align.center, 5, -16);

            // Cycles the shown category in the order given by getNextType.
            RoundButton nextButton = new RoundButton(rootStage) {
                @Override
                public void onClick() {
                    final RecyclableDecoType.RecyclableDecoTypeCategory nextShowingDecoType = RecyclableDecoPresentationLogic.getNextType(RecycleTab.this.getShowingDecoType());
                    RecycleTab.this.showDecoList(nextShowingDecoType);
                }
            };
            addActor(nextButton);
            disposables.add(nextButton);
            nextButton.setScale(nextButton.getScaleX() * 0.775f);
            PositionUtil.setAnchor(nextButton, Align.topRight, -120, -5);

            {
                // Each category icon replaces the previous one here, so switchDecoTypeButtonIcon
                // keeps only the last one, and that is the one refreshAppearance swaps out. If the
                // enum had no values it would stay null and the swap would be skipped.
                for (RecyclableDecoType.RecyclableDecoTypeCategory type : RecyclableDecoType.RecyclableDecoTypeCategory.values()) {
                    if (switchDecoTypeButtonIcon != null) {
                        switchDecoTypeButtonIcon.remove();
                    }
                    switchDecoTypeButtonIcon = RecyclableDecoPresentationLogic.getIconImageOf(type, rootStage.assetManager);
                    nextButton.imageGroup.addActor(switchDecoTypeButtonIcon);
                    PositionUtil.setCenter(switchDecoTypeButtonIcon, 0, 0);
                }
            }
        }
        // Builds and shows the first list, and sets the switch icon to the next category.
        showDecoList(showingDecoCategory);

        if (model.hasNotFinishedRecycleTutorial()) {
            startRecycleTutorial();
        }
    }

    /**
     * Hides every cached list and empty text; refreshAppearance then makes visible only the
     * current category's list or its empty text.
     */
    public void showDecoList(RecyclableDecoType.RecyclableDecoTypeCategory category) {
        for (RecyclableDecoList i : decoLists.values()) {
            i.setVisible(false);
        }
        for (TextObject i : noRecyclableDecoTexts.values()) {
            i.setVisible(false);
        }
        this.showingDecoCategory = category;
        refreshAppearance();
    }

    /**
     * Returns the cached list for a category, building, adding and caching it on the first
     * request.
     */
    private RecyclableDecoList getDecoList(RecyclableDecoType.RecyclableDecoTypeCategory type) {
        final RecyclableDecoList cached = decoLists.get(type);
        if (cached != null) {
            return cached;
        }

        setupDecoList(type);

        return decoLists.get(type);
    }

    private void setupDecoList(RecyclableDecoType.RecyclableDecoTypeCategory type) {
        // The list fills the width left beside the bar group, measured as width times scale: with
        // a width of 260 at scale 1, the list gets GAME_WIDTH - 260.
        final RecyclableDecoList decoList = new RecyclableDecoList(rootStage, model.getRecyclableDecos(type),
                RootStage.GAME_WIDTH - recycleBarGroup.getWidth() * recycleBarGroup.getScaleX()) {
            @Override
            protected void onChangeSelectedState(RecyclableDecoComponent decoComp) {
                if (decoComp.isSelected()) {
                    RecycleTab.this.model.addSelectingDeco(decoComp.model);
                } else {
                    RecycleTab.this.model.removeSelectingDeco(decoComp.model);
                }
                RecycleTab.this.recycleBar.setPercentage(RecycleTab.this.model.getRecycleBarPercentage());
                RecycleTab.this.refreshAppearance();
            }

            @Override
            protected boolean isIncreasable() {
                return RecycleTab.this.model.canIncreaseSelectingDeco();
            }
        };
        addActor(decoList);
        PositionUtil.setAnchor(decoList, Align.right, 0, 0);
        // Refreshed once before caching, so the new list starts with the current selection state.
        decoList.refreshAppearance();
        decoLists.put(type, decoList);
    }

    /**
     * The OK button is touchable only while at least one deco is selected. Every built list is
     * refreshed, then either the current list or its empty text is shown, and the switch icon is
     * replaced with the next category's icon.
     */
    void refreshAppearance() {
        if (model.getSelectingDecos().size == 0) { //選択中のdecoがなければokButtonを無効化する
            okButton.setTouchable(Touchable.disabled);
        } else {
            okButton.setTouchable(Touchable.enabled);
        }

        for (RecyclableDecoList i : decoLists.values()) {
            i.refreshAppearance();
        }

        // On the first call for a category this builds and adds the list as a side effect.
        final RecyclableDecoList showingDecoList = getDecoList(showingDecoCategory);
        if (showingDecoList.getRecyclableDecoComponents().size == 0) {
            getNoRecyclableDecoText(showingDecoCategory).setVisible(true);
            showingDecoList.setVisible(false);
        } else {
            final TextObject noRecycleDecoText = noRecyclableDecoTexts.get(showingDecoCategory);
            if (noRecycleDecoText != null) { noRecycleDecoText.setVisible(false); }
            showingDecoList.setVisible(true);
        }

        {
            final RecyclableDecoType.RecyclableDecoTypeCategory nextDecoType = RecyclableDecoPresentationLogic.getNextType(showingDecoCategory);
            // The new icon goes into the same parent as the old one, the next button's image
            // group, and is centered there.
            if (switchDecoTypeButtonIcon != null) {
                final Group parent = switchDecoTypeButtonIcon.getParent();
                switchDecoTypeButtonIcon.remove();
                switchDecoTypeButtonIcon = RecyclableDecoPresentationLogic.getIconImageOf(nextDecoType, rootStage.assetManager);
                parent.addActor(switchDecoTypeButtonIcon);
                PositionUtil.setCenter(switchDecoTypeButtonIcon, 0, 0);
            }
        }
    }

    /**
     * Returns the cached empty-list text, creating it on the first request; it is only called with
     * showingDecoCategory.
     */
    private TextObject getNoRecyclableDecoText(RecyclableDecoType.RecyclableDecoTypeCategory type) {
        final TextObject cached = noRecyclableDecoTexts.get(type);
        if (cached != null) {
            return cached;
        }

        setupNoRecyclableDecoText(showingDecoCategory);

        return noRecyclableDecoTexts.get(type);
    }

    private void setupNoRecyclableDecoText(RecyclableDecoType.RecyclableDecoTypeCategory type) {
        final TextObject textObject = new TextObject(rootStage, 1024, 128);
        disposables.add(textObject);
        textObject.setFont(1);
        textObject.setText(RecyclableDecoPresentationLogic.getNoRecyclaleText(type), 24, 0, -1);
        addActor(textObject);
        PositionUtil.setAnchor(textObject, Align.center, 30, 0);
        noRecyclableDecoTexts.put(type, textObject);
    }

    /**
     * The model performs the recycle and returns the tickets earned. The lists are reloaded before
     * any dialog opens, so recycled decos are already gone. With zero tickets no dialog is shown,
     * and onGetTicket fires only after the completion dialog's close animation.
     */
    protected void recycleSelectingDecos() {
        final int numberOfTickets = model.recycleSelectingDecos();

        reload();

        if (numberOfTickets > 0) {
            purchaseCallback.onRequestToShowDialog(new RecycleCompleteDialog(rootStage, numberOfTickets) {
                @Override
                public void onCloseAnimation() {
                    super.onCloseAnimation();
                    RecycleTab.this.purchaseCallback.onGetTicket(numberOfTickets);
                }
            });
        }
    }

    /**
     * Only lists that were already built are reloaded; unbuilt categories load fresh data when
     * first shown.
     */
    private void reload() {
        //各デコリストを再構成する
        for (RecyclableDecoType.RecyclableDecoTypeCategory i : RecyclableDecoType.RecyclableDecoTypeCategory.values()) {
            final RecyclableDecoList list = decoLists.get(i);
            if (list != null) {
                list.reloadDecos();
            }
        }

        //リサイクルバーも再構成する
        {
            // Both bar values are set, so after a recycle the bar jumps straight to the model's
            // new percentage.
            final int recycleBarPercentage = model.getRecycleBarPercentage();
            recycleBar.setPercentage(recycleBarPercentage);
            recycleBar.setShowingPercentage(recycleBarPercentage);
        }

        refreshAppearance();
    }

    private void startRecycleTutorial() {
        // 33: recycle tutorial id
        purchaseCallback.onRequestToStartTutorial(33);
    }

    /**
     * Lists and the bar are disposed here directly because they are not in disposables.
     */
    @Override
    public void dispose() {
        for (RecyclableDecoList i : decoLists.values()) {
            i.dispose();
        }

        recycleBar.dispose();

        for (Disposable i : disposables) {
            i.dispose();
        }
    }

    /**
     * A button whose gray overlay is visible exactly while it is not touchable, so its disabled
     * state can be seen.
     */
    private static abstract class VisibleTouchableStateButton extends CommonSmallButton {
        private AtlasImage white;
        private TextObject okLabel;

        public VisibleTouchableStateButton(final RootStage rootStage) {
            super(rootStage);
        }

        @Override
        public void init() {
            super.init();
            // AssetManager.get throws if this atlas has not been loaded, so the common atlas must
            // be loaded before init.
            final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

            {
                final AtlasImage icon = new AtlasImage(commonAtlas.findRegion("common_icon_base1")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        // The shadow is drawn first, so it appears behind the icon.
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, .75f, 2f, -2f);
                        super.draw(batch, parentAlpha);
                    }
                };
                imageGroup.addActor(icon);
                PositionUtil.setCenter(icon, 0, 5);
            }

            {
                okLabel = new TextObject(rootStage, 128, 64);
                okLabel.setFont(2);
                okLabel.setText(LocalizeHolder.INSTANCE.getText("recycle_text2", ""), 40, 0, Color.BLACK, -1);
                imageGroup.addActor(okLabel);
                PositionUtil.setCenter(okLabel, 0, 0);
            }

            {
                // Added last, so the overlay covers the icon and label. It is drawn with a
                // single-color shader in translucent gray, and the batch shader is reset to null
                // afterwards so later actors draw with the default shader.
                white = new AtlasImage(commonAtlas.findRegion("common_button_halfsquare1")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        batch.setShader(ShaderProgramHolder.getSingleColorShader());
                        super.draw(batch, parentAlpha);
                        batch.setShader(null);
                    }
                };
                white.setColor(.7f, .7f, .7f, .66f);
                imageGroup.addActor(white);
                PositionUtil.setCenter(white, 0, 0);
            }

            // Goes through the override below, which needs white to be assigned already.
            setTouchable(Touchable.disabled);
        }

        @Override
        public void setTouchable(Touchable touchable) {
            super.setTouchable(touchable);
            // Any touchable value other than disabled hides the overlay.
            white.setVisible(touchable == Touchable.disabled);
        }

        @Override
        public void dispose() {
            // The label is disposed here as well as through the parent's dispose.
            super.dispose();
            okLabel.dispose();
        }
    }
}
