/*
 * A button that shows the chosen filter's name. Clicking it opens a ListFilterSelectDialog over
 * selectDialogParent, listing every selectable filter. A choice that differs from the one shown at
 * click time is passed to the subclass through onChangedFilter. The button's own label changes
 * only through updateCurrentUsingFilter.
 */
package com.quatera.moo.scene.squareshop.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.squareshop.ListFilter;

public abstract class ListFilterSelectButton<T extends ListFilter<?>> extends CommonButton {
    protected final T[] selectablesFilters;
    protected T currentFilter;

    private TextObject buttonLabel;

    private final SceneObject selectDialogParent;
    private final String dialogMessage;

    public ListFilterSelectButton(RootStage rootStage, SceneObject selectDialogParent, T[] selectablesFilters, T currentFilter, String dialogMessage) {
        super(rootStage);
        this.selectablesFilters = selectablesFilters;
        this.currentFilter = currentFilter;
        this.selectDialogParent = selectDialogParent;
        this.dialogMessage = dialogMessage;
    }

    /**
     * Must run before updateCurrentUsingFilter or dispose, since it creates buttonLabel. The
     * button art, shadow and touch area are all widened by the same 1.18 so they stay aligned, and
     * then the whole button is enlarged by 1.1.
     */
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
        rink.setScaleX(1.2f);
        imageGroup.addActor(rink);
        PositionUtil.setCenter(rink, 0, 2);

        buttonLabel = new TextObject(rootStage, 512, 128);
        buttonLabel.setFont(1);
        imageGroup.addActor(buttonLabel);
        PositionUtil.setCenter(buttonLabel, 0, 0);

        image.setScaleX(image.getScaleX() * 1.18f);
        shadow.setScaleX(shadow.getScaleX() * 1.18f);
        touchArea.setScaleX(touchArea.getScaleX() * 1.18f);

        updateCurrentUsingFilter(currentFilter);
        setScale(getScaleX() * 1.1f);
    }

    /**
     * setText returns the rendered width as its first element. Labels wider than 260 are shrunk to
     * fit, so 325 gives scale 0.8. Narrower labels are reset to 1 so an earlier shrink does not
     * carry over.
     */
    public void updateCurrentUsingFilter(T filter) {
        this.currentFilter = filter;
        int width = buttonLabel.setText(filter.getFilterName(), 30f, 0, Color.BLACK, -1)[0];
        if (width > 260) {
            buttonLabel.setScale(260f / width);
        } else {
            buttonLabel.setScale(1f);
        }
    }

    @Override
    public void onClick() {
        // Captured when the dialog opens, so picking the same instance again closes the dialog
        // with no callback.
        final T oldFilter = currentFilter;
        final ListFilterSelectDialog<T> dialog = new ListFilterSelectDialog<T>(rootStage, selectablesFilters, currentFilter, dialogMessage) {
            @Override
            protected void onClosedWithSelect(T filter) {
                if (oldFilter == filter) { return; }
                onChangedFilter(filter);
            }
        };
        dialog.showScene(selectDialogParent);
    }

    protected abstract void onChangedFilter(T filter);

    @Override
    public void dispose() {
        super.dispose();
        buttonLabel.dispose();
    }
}
