/*
 * Asks the player to confirm recycling the selected decos. It lists them as a grid that ignores
 * touch and is scaled to fit the window, and shows a red note, an OK button and a close button.
 * The title is localized text, and the content line names the recycle result only when that result
 * is at least 1; the title moves lower when there is no content. OK calls the subclass's onOk and
 * then closes the scene, while the close button only closes it.
 */
package com.quatera.moo.scene.purchase.recycle.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.purchase.recycle.layout.model.RecycleTabModel;
import com.quatera.moo.scene.purchase.recycle.model.RecyclableDecoModel;

/**
 * The dialog to confirm recycling the selected deco items.
 */
public abstract class RecycleConfirmationDialog extends CommonMessageDialog {
	/**
	 * Grid limits used for scaling: the grid is sized as if it held the full 5 × 2 cells, so cells
	 * keep the same size however many decos are selected.
	 */
	private static final int MAX_DECO_MATRIX_COLUMN = 5;
	private static final int MAX_DECO_MATRIX_ROW = 2;
	private RecycleTabModel recycleTabModel;
	private CommonButton okButton;
	private TextObject label;
	private TextObject noteLabel;
	private Actor decoMatrix;

	public RecycleConfirmationDialog(RootStage rootStage, RecycleTabModel recycleTabModel) {
		// The static helpers run inside the super call, before recycleTabModel is assigned, so the
		// model is passed to them as an argument.
		super(rootStage, createTitleText(), createContentText(recycleTabModel), false);
		this.recycleTabModel = recycleTabModel;
	}

	private static String createTitleText() {
		return LocalizeHolder.INSTANCE.getText("recycle_text3");
	}

	private static String createContentText(RecycleTabModel recycleTabModel) {
		final int recycleResult = recycleTabModel.getCurrentRecycleResult();
		// Below 1 the content is empty; showTitle checks for that empty string to place the title
		// lower.
		return recycleResult >= 1 ? LocalizeHolder.INSTANCE.getText("recycle_text4", recycleResult) : "";
	}

	@Override
	public void init(final Group windowGroup) {
		super.init(windowGroup);

		Array<RecyclableDecoComponent> selectableDecoComponents = new Array<RecyclableDecoComponent>();
		Array<RecyclableDecoModel> selectingDecos = recycleTabModel.getSelectingDecos();
		for (RecyclableDecoModel model : selectingDecos) {
			RecyclableDecoComponent decoComponent = new RecyclableDecoComponent(rootStage, model, false);
			// Touch is disabled so the preview cells ignore input inside the dialog.
			decoComponent.setTouchable(Touchable.disabled);
			selectableDecoComponents.add(decoComponent);
			autoDisposables.add(decoComponent);
		}
		// Rows come from ceiling division: 7 items give (6 / 5) + 1 = 2 rows and min(7, 5) = 5
		// columns, while 3 items give 1 row of 3.
		final int processedDecoRow = (selectableDecoComponents.size - 1) / MAX_DECO_MATRIX_COLUMN + 1;
		final int processedDecoColumn = Math.min(selectableDecoComponents.size, MAX_DECO_MATRIX_COLUMN);
		decoMatrix = RecyclableDecoList.createDecoMatrix(selectableDecoComponents, 0, processedDecoRow, processedDecoColumn, 1.0f);
		window.addActor(decoMatrix);
		// The scale is computed only after decoMatrix is assigned, since calcDecoMatrixScale reads
		// its size.
		final float scale = calcDecoMatrixScale(processedDecoRow, processedDecoColumn);
		decoMatrix.setScale(scale);
		PositionUtil.setCenter(decoMatrix, 0, 0);

		noteLabel = new TextObject(rootStage, 512, 64);
		autoDisposables.add(noteLabel);
		noteLabel.setFont(1);
		noteLabel.setText(LocalizeHolder.INSTANCE.getText("recycle_text8"), 20, 0, Color.RED, -1);
		window.addActor(noteLabel);
		PositionUtil.setAnchor(noteLabel, Align.bottom, 0, 80);

		okButton = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				// onOk runs before the dialog closes, so the subclass acts while the dialog is
				// still open.
				RecycleConfirmationDialog.this.onOk();
				RecycleConfirmationDialog.this.closeSe = null;
				RecycleConfirmationDialog.this.closeScene();
			}
		};
		autoDisposables.add(okButton);
		window.addActor(okButton);
		okButton.setScale(0.66f);
		PositionUtil.setAnchor(okButton, Align.bottom, 0, 30);

		final TextureAtlas common = rootStage.assetManager.get("image/common.txt");
		AtlasImage base = new AtlasImage(common.findRegion("common_icon_base6")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		base.setScale(0.8f);
		okButton.imageGroup.addActor(base);
		PositionUtil.setCenter(base, 0, 3);

		label = new TextObject(rootStage, 256, 64);
		autoDisposables.add(label);
		label.setFont(2);
		label.setText(LocalizeHolder.INSTANCE.getText("recycle_text2"), 42, 0, Color.BLACK, -1);
		okButton.imageGroup.addActor(label);
		PositionUtil.setCenter(label, 0, 0);

		CloseButton cb = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				RecycleConfirmationDialog.this.closeScene();
			}
		};
		autoDisposables.add(cb);
		// Shrinks the button to 79% of its own current scale.
		cb.setScale(cb.getScaleX() * 0.79f);
		cb.se = null;
		window.addActor(cb);

		PositionUtil.setAnchor(cb, Align.topRight, 5, 5);
	}

	/**
	 * Divides the matrix size by the rows or columns in use to get a cell size, then multiplies it
	 * up to the full 5 × 2 grid. That size is compared with 70% of the window width and 50% of its
	 * height, the smaller shrink factor wins, and the result never exceeds 1. For example, a
	 * 300-wide matrix of 3 columns needs 500; a 600-wide window offers 420, giving 0.84.
	 */
	private float calcDecoMatrixScale(int row, int column) {
		final float requiredWidth = (decoMatrix.getWidth() / column) * MAX_DECO_MATRIX_COLUMN;
		final float requiredHeight = (decoMatrix.getHeight() / row) * MAX_DECO_MATRIX_ROW;
		final float availableWidth = (window.getWidth() * 0.7f);
		final float availableHeight = window.getHeight() * 0.5f;
		float result = 1;
		if (requiredWidth > availableWidth) result = availableWidth / requiredWidth;
		if (requiredHeight > availableHeight) result = Math.min(result, availableHeight / requiredHeight);
		return result;
	}

	@Override
	protected void showTitle(String title) {
		this.title = new TextObject(rootStage, 1024, 64);
		this.title.setFont(1);
		this.title.setText(title, 27, 0, Color.BLACK, 650);
		autoDisposables.add(this.title);
		this.title.getColor().a = 0;
		window.addActor(this.title);

		final float yOffset = isMiniWindow ? 15 : 0;
		// Recomputes the content text from the model; with no content the title sits 60 below the
		// top, and otherwise 37.5 below it to leave room for the content at 72.5.
		if ("".equals(createContentText(recycleTabModel))) {
			PositionUtil.setAnchor(this.title, Align.top, 0, -60 + yOffset);
		} else {
			PositionUtil.setAnchor(this.title, Align.top, 0, -37.5f + yOffset);
		}
		this.title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	@Override
	protected void showContent(String content) {
		// Like the title, the content starts transparent and fades in over 0.3 s, shifted 15 up
		// when isMiniWindow is set.
		this.content = new TextObject(rootStage, 1024, 64);
		this.content.setFont(1);
		this.content.setText(content, 27, 0, Color.BLACK, 490);
		autoDisposables.add(this.content);
		this.content.getColor().a = 0;
		window.addActor(this.content);

		final float yOffset = isMiniWindow ? 15 : 0;
		PositionUtil.setAnchor(this.content, Align.top, 0, -72.5f + yOffset);
		this.content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	/**
	 * Called when the okay button is clicked.
	 */
	protected abstract void onOk();
}
