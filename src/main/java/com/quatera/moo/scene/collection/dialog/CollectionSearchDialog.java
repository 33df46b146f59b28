/*
 * A modal filter window with seven cycling selectors. Each selector holds an ordered list of label
 * and integer pairs and steps through them with left and right arrows. init builds the selectors
 * and the ok, cancel, reset and close buttons. Callers read the chosen integers through the
 * get…Value methods and can preload choices with setValues. Both only see the selectors once init
 * has created them. Ok, cancel and close all just close the scene, while reset returns every
 * selector to its first entry without closing.
 */
package com.quatera.moo.scene.collection.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.ArrowButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

import java.util.ArrayList;
import java.util.List;

public class CollectionSearchDialog extends CommonWindow {

    /**
     * These seven fields stay null until init runs, which is why each getter and setValues check
     * for null first.
     */
    private CollectionSearchButton orderBySearchButton;
    private CollectionSearchButton newSearchButton;
    private CollectionSearchButton limitedSearchButton;
    private CollectionSearchButton bgOnlyTypeSearchButton;
    private CollectionSearchButton landEffectSearchButton;
    private CollectionSearchButton sizeSearchButton;
    private CollectionSearchButton animationSearchButton;

    public CollectionSearchDialog(RootStage rootStage) {
        super(rootStage);
    }

    @Override
    protected void init(Group root) {
        super.init(root);
        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final LocalizeHolder l = LocalizeHolder.INSTANCE;

        // Each selector is built with text size 18 and registered in autoDisposables so it is
        // disposed with the dialog. It is then added to the window and filled. The first addList
        // call sets both the shown label and the current value. The coordinates given to setCenter
        // put this selector at x 0, y 160 and the other six in two columns at x -150 and 150, on
        // rows at y 80, 0 and -80.
        orderBySearchButton = new CollectionSearchButton(rootStage, 18);
        orderBySearchButton.setTitleText(l.getText("narrow_down_text7"));
        autoDisposables.add(orderBySearchButton);
        window.addActor(orderBySearchButton);
        // Values run 0 to 5 in list order, so here a value equals its index. setCurrentValue
        // matches by value, not by position.
        orderBySearchButton.addList(new Pair<String, Integer>(l.getText("wh_sort1"), 0));
        orderBySearchButton.addList(new Pair<String, Integer>(l.getText("wh_sort2"), 1));
        orderBySearchButton.addList(new Pair<String, Integer>(l.getText("wh_sort3"), 2));
        orderBySearchButton.addList(new Pair<String, Integer>(l.getText("wh_sort4"), 3));
        orderBySearchButton.addList(new Pair<String, Integer>(l.getText("wh_sort5"), 4));
        orderBySearchButton.addList(new Pair<String, Integer>(l.getText("wh_sort6"), 5));
        PositionUtil.setCenter(orderBySearchButton, 0.0f, 160.0f);

        newSearchButton = new CollectionSearchButton(rootStage, 18);
        newSearchButton.setTitleText(l.getText("narrow_down_text8"));
        autoDisposables.add(newSearchButton);
        window.addActor(newSearchButton);
        newSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text9"), 0));
        newSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text10"), 1));
        PositionUtil.setCenter(newSearchButton, -150.0f, 80.0f);

        limitedSearchButton = new CollectionSearchButton(rootStage, 18);
        limitedSearchButton.setTitleText(l.getText("narrow_down_text11"));
        autoDisposables.add(limitedSearchButton);
        window.addActor(limitedSearchButton);
        limitedSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text12"), 0));
        limitedSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text13"), 1));
        PositionUtil.setCenter(limitedSearchButton, 150.0f, 80.0f);


        bgOnlyTypeSearchButton = new CollectionSearchButton(rootStage, 18);
        bgOnlyTypeSearchButton.setTitleText(l.getText("narrow_down_text14"));
        autoDisposables.add(bgOnlyTypeSearchButton);
        window.addActor(bgOnlyTypeSearchButton);
        // Values 0 to 7 follow call order while the text keys alternate between two numbering
        // ranges. The on-screen order is set by the order of these calls, not by key numbers.
        bgOnlyTypeSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text15"), 0));
        bgOnlyTypeSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text48"), 1));
        bgOnlyTypeSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text16"), 2));
        bgOnlyTypeSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text49"), 3));
        bgOnlyTypeSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text17"), 4));
        bgOnlyTypeSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text50"), 5));
        bgOnlyTypeSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text18"), 6));
        bgOnlyTypeSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text51"), 7));

        PositionUtil.setCenter(bgOnlyTypeSearchButton, -150.0f, 0.0f);

        landEffectSearchButton = new CollectionSearchButton(rootStage, 18);
        landEffectSearchButton.setTitleText(l.getText("narrow_down_text19"));
        autoDisposables.add(landEffectSearchButton);
        window.addActor(landEffectSearchButton);
        landEffectSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text20"), 0));
        landEffectSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text21"), 1));
        landEffectSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text22"), 2));
        landEffectSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text23"), 3));
        landEffectSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text24"), 4));
        PositionUtil.setCenter(landEffectSearchButton, 150.0f, 0.0f);

        sizeSearchButton = new CollectionSearchButton(rootStage, 18);
        sizeSearchButton.setTitleText(l.getText("narrow_down_text25"));
        autoDisposables.add(sizeSearchButton);
        window.addActor(sizeSearchButton);
        sizeSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text26"), 0));
        sizeSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text27"), 1));
        sizeSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text28"), 2));
        sizeSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text29"), 3));
        sizeSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text30"), 4));
        sizeSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text31"), 5));
        sizeSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text32"), 6));
        sizeSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text33"), 7));
        PositionUtil.setCenter(sizeSearchButton, -150.0f, -80.0f);


        animationSearchButton = new CollectionSearchButton(rootStage, 18);
        animationSearchButton.setTitleText(l.getText("narrow_down_text34"));
        autoDisposables.add(animationSearchButton);
        window.addActor(animationSearchButton);
        // This selector has thirteen entries, valued 0 to 12 in call order; the arrows wrap from
        // 12 back to 0 and from 0 to 12.
        animationSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text35"), 0));
        animationSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text36"), 1));
        animationSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text37"), 2));
        animationSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text38"), 3));
        animationSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text39"), 4));
        animationSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text40"), 5));
        animationSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text41"), 6));
        animationSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text42"), 7));
        animationSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text43"), 8));
        animationSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text44"), 9));
        animationSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text45"), 10));
        animationSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text46"), 11));
        animationSearchButton.addList(new Pair<String, Integer>(l.getText("narrow_down_text47"), 12));
        PositionUtil.setCenter(animationSearchButton, 150.0f, -80.0f);

        // Each of the three CommonButtons is an anonymous subclass that forwards onClick to a
        // dialog method. They sit on one row at y -150, at x 170, 0 and -170. Each gets a base
        // image scaled to 0.9 and a black label in its imageGroup. The label goes into
        // autoDisposables.
        final CommonButton cancelButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                onClickCancelButton();
            }
        };
        autoDisposables.add(cancelButton);
        {
            window.addActor(cancelButton);
            PositionUtil.setCenter(cancelButton, 170.0f, -150.0f);
            AtlasImage btnBaseImage = new AtlasImage(common.findRegion("common_icon_base9"));
            btnBaseImage.setScale(0.9f);
            cancelButton.imageGroup.addActor(btnBaseImage);
            PositionUtil.setCenter(btnBaseImage, 0.0f, 2.0f);

            final TextObject label = new TextObject(rootStage, 256, 64);
            label.setFont(1);
            label.setColor(Color.BLACK);
            label.setText(l.getText("narrow_down_text5"), 36, 0, -1);
            cancelButton.imageGroup.addActor(label);
            autoDisposables.add(label);
            PositionUtil.setCenter(label, 0, 0);
        }

        final CommonButton okButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                onClickOkButton();
            }
        };
        autoDisposables.add(okButton);
        {
            window.addActor(okButton);
            PositionUtil.setCenter(okButton, 0.0f, -150.0f);
            AtlasImage btnBaseImage = new AtlasImage(common.findRegion("common_icon_base6"));
            btnBaseImage.setScale(0.9f);
            okButton.imageGroup.addActor(btnBaseImage);
            PositionUtil.setCenter(btnBaseImage, 0.0f, 2.0f);

            final TextObject label = new TextObject(rootStage, 256, 64);
            label.setFont(1);
            label.setColor(Color.BLACK);
            label.setText(l.getText("narrow_down_text6"), 36, 0, -1);
            okButton.imageGroup.addActor(label);
            autoDisposables.add(label);
            PositionUtil.setCenter(label, 0, 0);
        }

        final CommonButton resetButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                onClickResetButton();
            }
        };
        autoDisposables.add(resetButton);
        {
            window.addActor(resetButton);
            PositionUtil.setCenter(resetButton, -170.0f, -150.0f);
            AtlasImage btnBaseImage = new AtlasImage(common.findRegion("common_icon_base8"));
            btnBaseImage.setScale(0.9f);
            resetButton.imageGroup.addActor(btnBaseImage);
            PositionUtil.setCenter(btnBaseImage, 0.0f, 2.0f);

            final TextObject label = new TextObject(rootStage, 256, 64);
            label.setFont(1);
            label.setColor(Color.BLACK);
            label.setText(l.getText("narrow_down_text4"), 36, 0, -1);
            resetButton.imageGroup.addActor(label);
            autoDisposables.add(label);
            PositionUtil.setCenter(label, 0, 0);
        }


        // Unlike the other controls, the close button is added to root instead of window. It is
        // shrunk to three quarters of its current scale, then anchored at 375, 200 with centre
        // alignment.
        final CloseButton close = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                OnClickClose();
            }
        };
        // サイズ調整
        close.setScale(close.getScaleX() * 0.75f);
        autoDisposables.add(close);
        root.addActor(close);
        PositionUtil.setAnchor(close
                , Align.center
                , 375
                , 200);

    }

    /**
     * Returns -1 when init has not run. getCurrentValue also returns -1 when the selector has no
     * entries.
     */
    public int getOrderByValue() {
        if (orderBySearchButton == null) return -1;
        return orderBySearchButton.getCurrentValue();
    }

    public int getNewValue() {
        if (newSearchButton == null) return -1;
        return newSearchButton.getCurrentValue();
    }

    public int getLimitedValue() {
        if (limitedSearchButton == null) return -1;
        return limitedSearchButton.getCurrentValue();
    }

    public int getBgOnlyTypeValue() {
        if (bgOnlyTypeSearchButton == null) return -1;
        return bgOnlyTypeSearchButton.getCurrentValue();
    }

    public int getLandEffectValue() {
        if (landEffectSearchButton == null) return -1;
        return landEffectSearchButton.getCurrentValue();
    }

    public int getSizeValue() {
        if (sizeSearchButton == null) return -1;
        return sizeSearchButton.getCurrentValue();
    }

    public int getAnimationValue() {
        if (animationSearchButton == null) return -1;
        return animationSearchButton.getCurrentValue();
    }

    /**
     * Pair is a non-static inner class, so each instance needs an enclosing dialog. Inside init
     * that instance is supplied implicitly. CollectionSearchButton uses it as a raw type and casts
     * values to Integer.
     */
    public class Pair<T, U> {
        private final T key;
        private final U value;

        public Pair(final T key, final U value) {
            this.key = key;
            this.value = value;
        }

        public T getKey() {
            return key;
        }

        public U getValue() {
            return value;
        }

    }

    /**
     * One selector. The current entry is tracked twice, as currentPair and currentIndex, and every
     * change updates both. currentPair stays null until the first addList call.
     */
    private class CollectionSearchButton extends AbstractComponent {

        private TextObject sortName;
        private AtlasImage background;
        /**
         * Raw Pair list. Every value is cast to Integer when read, so a pair whose value is not an
         * Integer throws ClassCastException in getCurrentValue or setCurrentValue.
         */
        private List<Pair> list;
        private Pair currentPair;
        private int currentIndex;

        private TextObject titleText;
        private RootStage rootStage;
        private int textSize;
        // init runs in the constructor and again when added to a parent, so every text object made is kept here.
        private final Array<Disposable> texts = new Array<>();

        public CollectionSearchButton(RootStage rootStage, int textSize) {
            this.rootStage = rootStage;
            list = new ArrayList<>();
            currentPair = null;
            currentIndex = 0;
            this.textSize = textSize;
            // init reads rootStage and textSize, so both are assigned before this call. The texts
            // field initializer has already run before the constructor body.
            init();
        }

        public void setTitleText(String text) {
            // Uses this selector's textSize. It needs titleText, so it may only be called after
            // init.
            titleText.setText(text, textSize, 0, -1);
        }

        public void addList(Pair pair) {
            list.add(pair);
            // Only the first pair added becomes current and is shown; later pairs are just
            // appended.
            if (currentPair == null) {
                currentPair = pair;
                currentIndex = 0;
                setSortName(currentPair.getKey().toString());
            }

        }

        public int getCurrentValue() {
            if (currentPair == null) return -1;
            return (Integer) currentPair.getValue();
        }

        /**
         * Steps the index by add and wraps at both ends. With eight entries, index 0 plus -1 gives
         * -1, which becomes 7; index 7 plus 1 gives 8, which becomes 0. The label is then redrawn
         * from the new pair.
         */
        public void onClickAllowButton(int add) {
            if (list.isEmpty()) {
                Logger.debug("CollectionSearchDialog::onClickAllowButton list empty");
                return;
            }
            currentIndex = currentIndex + add;
            if (currentIndex < 0) {
                currentIndex = list.size() - 1;
            }
            if (currentIndex >= list.size()) {
                currentIndex = 0;
            }
            currentPair = list.get(currentIndex);
            setSortName(currentPair.getKey().toString());
        }

        public void reset() {
            // With no entries, the current pair and index are left unchanged.
            if (list.isEmpty()) {
                return;
            }
            currentIndex = 0;
            currentPair = list.get(0);
            setSortName(currentPair.getKey().toString());
        }

        @Override
        public void init() {

            final TextureAtlas event = rootStage.assetManager.get("image/event.txt", TextureAtlas.class);
            final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

            // The background is drawn at 70 percent opacity and half scale. The component's own
            // size is set to half the image's width and height to match that scale, giving the
            // bounds that the centring and anchoring calls below work from.
            background = new AtlasImage(event.findRegion("limiteve_sort_base"));
            background.setColor(1, 1, 1, 0.7f);
            background.setScale(0.5f);
            setSize(background.getWidth() * 0.5f, background.getHeight() * 0.5f);
            addActor(background);
            PositionUtil.setCenter(background, 0.0f, 0.0f);

            // The same region is used twice. The first copy is added earlier, so it draws behind.
            // It is offset 3 right and 3 down and tinted half-transparent black to act as a drop
            // shadow. Both copies are squashed to 0.9 by 0.4.
            AtlasImage boxShadow = new AtlasImage(common.findRegion("common_icon_base7"));
            AtlasImage box = new AtlasImage(common.findRegion("common_icon_base7"));
            addActor(boxShadow);
            addActor(box);
            PositionUtil.setCenter(boxShadow, 3.0f, -3.0f);
            PositionUtil.setCenter(box, 0.0f, 0.0f);
            boxShadow.setColor(0, 0, 0, 0.5f);
            boxShadow.setScale(0.9f, 0.4f);
            box.setScale(0.9f, 0.4f);

            sortName = new TextObject(rootStage, 128, 32);
            // Kept in texts so dispose frees this text object, including copies made by repeated
            // init runs.
            texts.add(sortName);
            sortName.setColor(Color.BLACK);
            // Starts empty; addList or setCurrentValue fills it once entries exist.
            setSortName("");
            addActor(sortName);
            // Brought to the front so the label draws above both box images added before it.
            sortName.toFront();
            PositionUtil.setCenter(sortName, 0.0f, 0.0f);

            // The left arrow steps back one entry and the right arrow forward one. Both are scaled
            // to 0.2 and anchored 45 units either side of the centre, and the right one is flipped
            // to point the other way.
            final ArrowButton arrowLeftButton = new ArrowButton(rootStage) {
                @Override
                public void onClick() {
                    onClickAllowButton(-1);
                }
            };
            arrowLeftButton.setScale(0.2f);
            addActor(arrowLeftButton);
            PositionUtil.setAnchor(arrowLeftButton, Align.left, -45, 0);

            final ArrowButton arrowRigthButton = new ArrowButton(rootStage) {
                @Override
                public void onClick() {
                    onClickAllowButton(1);
                }
            };
            arrowRigthButton.setScale(0.2f);
            addActor(arrowRigthButton);
            arrowRigthButton.setFlip(true);
            PositionUtil.setAnchor(arrowRigthButton, Align.right, 45, 0);

            // The title text is larger than the sort label and sits 30 units above the centre;
            // setTitleText fills it after construction.
            titleText = new TextObject(rootStage, 512, 128);
            texts.add(titleText);
            titleText.setColor(Color.BLACK);
            setTitleText("");
            addActor(titleText);
            PositionUtil.setCenter(titleText, 0.0f, 30.0f);

        }

        private void setSortName(String str) {
            sortName.setText(str, textSize, 0, -1);
        }

        /**
         * Disposes the component first, then every text object recorded in texts.
         */
        @Override
        public void dispose() {
            super.dispose();
            for (Disposable d : texts) {
                d.dispose();
            }
        }

        /**
         * Scans the whole list. If several entries share the value, the last match wins. If none
         * match, the current entry is kept but its label is redrawn. A non-empty list always has a
         * current pair, because addList sets one on the first add.
         */
        public void setCurrentValue(int value) {
            if (list.isEmpty()) {
                return;
            }

            int size = list.size();
            for (int i = 0; i < size; i++) {
                Pair pair = list.get(i);
                if (((Integer) pair.getValue()).intValue() == value) {
                    currentIndex = i;
                    currentPair = list.get(currentIndex);
                }
            }
            setSortName(currentPair.getKey().toString());
        }

    }


    @Override
    public void dispose() {
        super.dispose();
    }

    public void onClickOkButton() {
        closeScene();
    }

    public void onClickCancelButton() {
        closeScene();
    }
    /**
     * Moves every selector back to its first entry without closing. It uses the fields directly,
     * so it must only run after init.
     */
    public void onClickResetButton() {
        orderBySearchButton.reset();
        newSearchButton.reset();
        limitedSearchButton.reset();
        bgOnlyTypeSearchButton.reset();
        landEffectSearchButton.reset();
        sizeSearchButton.reset();
        animationSearchButton.reset();
    }

    public void OnClickClose() {
        closeScene();
    }

    /**
     * The parameters are compared with each pair's value, not its position. In every list built
     * here, values run 0 to n-1 in order, so the two coincide. A selector that is still null is
     * skipped, so calling this before init changes nothing.
     */
    public void setValues(int orderByIndex, int newIndex, int limitedIndex
            , int bgOnlyTypeIndex, int landEffectIndex, int sizeIndex, int animationIndex) {
        if (orderBySearchButton != null)orderBySearchButton.setCurrentValue(orderByIndex);
        if (newSearchButton != null)newSearchButton.setCurrentValue(newIndex);
        if (limitedSearchButton != null)limitedSearchButton.setCurrentValue(limitedIndex);
        if (bgOnlyTypeSearchButton != null)bgOnlyTypeSearchButton.setCurrentValue(bgOnlyTypeIndex);
        if (landEffectSearchButton != null)landEffectSearchButton.setCurrentValue(landEffectIndex);
        if (sizeSearchButton != null)sizeSearchButton.setCurrentValue(sizeIndex);
        if (animationSearchButton != null)animationSearchButton.setCurrentValue(animationIndex);
    }
}
