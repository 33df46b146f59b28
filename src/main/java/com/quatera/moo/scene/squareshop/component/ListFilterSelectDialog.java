/*
 * A modal window that lists filters as buttons under a message, two per row, with a check icon on
 * the filter passed in as current. Picking a button closes the window and then calls
 * onClosedWithSelect with that filter. The close button closes without a callback, so subclasses
 * only hear about actual picks. Every widget created here is registered in autoDisposables.
 */
package com.quatera.moo.scene.squareshop.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.squareshop.ListFilter;

public abstract class ListFilterSelectDialog<T extends ListFilter<?>> extends CommonWindow {
    final T[] selectableFilters;
    final T currentFilter;
    private final String message;

    public ListFilterSelectDialog(RootStage rootStage, T[] selectableFilters, T currentFilter, String message) {
        super(rootStage, true);
        this.selectableFilters = selectableFilters;
        this.currentFilter = currentFilter;
        this.message = message;
    }

    @Override
    protected void init(Group content) {
        super.init(content);

        TextObject messageLabel = new TextObject(rootStage, 512, 64);
        autoDisposables.add(messageLabel);
        messageLabel.setFont(1);
        messageLabel.setText(message, 26f, 0, Color.BLACK, -1);
        window.addActor(messageLabel);
        PositionUtil.setCenter(messageLabel, 0, 100);

        Table layout = new Table();
        layout.setSize(520f, 200f);
        // A row break after each odd index puts two buttons per row: five filters give rows of 2,
        // 2 and 1.
        for (int i = 0;i < selectableFilters.length; i++) {
            CommonButton button = createFilterButton(selectableFilters[i]);
            autoDisposables.add(button);
            layout.add(button).expand().center();
            if (i % 2 == 1) {
                layout.row();
            }
        }
        // Layout runs before centering, so the table's children are positioned when it is placed
        // 60 units below center.
        layout.layout();
        contentLayer.addActor(layout);
        PositionUtil.setCenter(layout, 0, -60);

        // Closing from here skips onClosedWithSelect.
        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                ListFilterSelectDialog.this.closeScene();
            }
        };
        autoDisposables.add(closeButton);
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        window.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
    }

    /**
     * Builds the button for one filter; it is compared with currentFilter by identity, not by
     * equals.
     */
    private CommonButton createFilterButton(final T filter) {
        return new CommonButton(rootStage) {
            private TextObject correspondingFilterNameText;

            @Override
            public void init() {
                super.init();
                final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                AtlasImage rink = new AtlasImage(common.findRegion("common_icon_base4")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2, -2);
                        super.draw(batch, parentAlpha);
                    }
                };
                rink.setScaleX(1.3f);
                imageGroup.addActor(rink);
                PositionUtil.setCenter(rink, 0, +3);

                correspondingFilterNameText = new TextObject(rootStage, 512, 64);
                correspondingFilterNameText.setFont(1);
                final int textWidth = correspondingFilterNameText.setText(filter.getFilterName(), 27f, 0, Color.BLACK, -1)[0];
                imageGroup.addActor(correspondingFilterNameText);
                PositionUtil.setCenter(correspondingFilterNameText, 0, 0);
                // The current filter gets a check icon at the left. Its name is therefore moved 20
                // right and capped at 243 wide instead of 290. Example: a name 324 wide next to
                // the icon scales to 0.75.
                if (filter == ListFilterSelectDialog.this.currentFilter) {
                    AtlasImage okIcon = new AtlasImage(common.findRegion("common_icon_ok"));
                    imageGroup.addActor(okIcon);
                    okIcon.setScale(0.65f);
                    PositionUtil.setAnchor(okIcon, Align.left, -39, 2);
                    if (textWidth > 243) {
                        correspondingFilterNameText.moveBy(20, 0);
                        correspondingFilterNameText.setScale(243f / textWidth);
                    }
                } else {
                    if (textWidth > 290) {
                        correspondingFilterNameText.setScale(290f / textWidth);
                    }
                }

                // Art, shadow and touch area are widened together by 1.25, and then the whole
                // button is scaled by 1.25.
                image.setScaleX(image.getScaleX() * 1.25f);
                shadow.setScaleX(shadow.getScaleX() * 1.25f);
                touchArea.setScaleX(touchArea.getScaleX() * 1.25f);
                setScale(getScaleX() * 1.25f);
            }

            @Override
            public void onClick() {
                // The window closes before the callback runs, so the subclass reacts with the
                // dialog already dismissed.
                ListFilterSelectDialog.this.closeScene();
                ListFilterSelectDialog.this.onClosedWithSelect(filter);
            }

            @Override
            public void dispose() {
                super.dispose();
                // The name text is created in this button's init, so it is disposed here in
                // addition to the base button.
                correspondingFilterNameText.dispose();
            }
        };
    }
    protected abstract void onClosedWithSelect(T filter);
}
