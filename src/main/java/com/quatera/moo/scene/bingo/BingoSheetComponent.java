/*
 * Draws one week's bingo sheet as a base image with quest cells laid out in rows of five, each
 * cell registered as an observer of its quest model. Only one cell is checked at a time, as the
 * selection moves on click. When a cell is punched, the parent content plays a single-quest effect
 * at the cell's centre. Its completion then refreshes the cell, plays a line effect for any row,
 * column or diagonal the punch completed, and starts the all-clear animation when every quest is
 * done. The line checks assume 25 cells. On dispose, observers are removed and the cells are
 * disposed.
 */
package com.quatera.moo.scene.bingo;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.BingoManager;
import com.quatera.moo.scene.bingo.model.BingoQuestModel;
import com.quatera.moo.scene.bingo.model.BingoSheetModel;

public class BingoSheetComponent extends AbstractComponent {

	final BingoSheetContent parent;
	final BingoSheetModel model;
	/**
	 * Same order as the model's quest list, so index / 5 gives the row and index % 5 the column;
	 * the line lookups depend on this.
	 */
	private final Array<BingoQuestComponent> questComponents = new Array<BingoQuestComponent>();
	private final Array<Disposable> disposables = new Array<Disposable>();
	private final RootStage rootStage;
	private BingoQuestComponent selectingBingoQuestComponent;

	public BingoSheetComponent(final RootStage rootStage, final BingoSheetContent parent) {
		this.rootStage = rootStage;
		this.parent = parent;
		this.model = parent.model;
	}

	@Override
	public void init() {
		initBaseImage();

		initBingoQuestComponents();
	}

	private void initBaseImage() {
		final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.BINGO, TextureAtlas.class);
		final AtlasImage baseImage = new AtlasImage(atlas.findRegion("bingo_sheet_base"));
		baseImage.setScaleX(0.93f / TextureAtlasConstants.BINGO_SCALE);
		baseImage.setScaleY(0.90f / TextureAtlasConstants.BINGO_SCALE);
		// The component takes the scaled image size, so anchoring the rows uses the sheet's
		// visible bounds.
		this.setSize(baseImage.getWidth() * baseImage.getScaleX(), baseImage.getHeight() * baseImage.getScaleY());
		this.addActor(baseImage);
		PositionUtil.setCenter(baseImage, 0, 0);
	}


	private void initBingoQuestComponents() {
		// Each pass builds one row of up to five cells; the bound check in
		// createQuestHorizontalGroup cuts a short last row.
		for (int i = 0; i < model.getBingoQuestModels().size; i += 5) {
			final HorizontalGroup questHorizontalGroup = createQuestHorizontalGroup(i, i + 4);
			questHorizontalGroup.setScale(0.90f);
			this.addActor(questHorizontalGroup);

			float posx = 22;
			float posy = 41;

			if (TextureAtlasConstants.BINGO_SCALE < 1) {
				posx = 22 / TextureAtlasConstants.BINGO_SCALE / 1.2f;
				posy = 41 / TextureAtlasConstants.BINGO_SCALE / 1.3f;
			}

			// Integer i / 5 is the row number, and each row sits 85 below the previous one; for
			// example, i = 10 is placed at posy - 170.
			PositionUtil.setAnchor(questHorizontalGroup, Align.top, posx, posy - i / 5 * 85);
		}
	}

	private HorizontalGroup createQuestHorizontalGroup(final int beginIdx, final int lastIdx) {
		final HorizontalGroup horizontalGroup = new HorizontalGroup();
		// Negative spacing draws neighbouring cells 105 units closer than their widths alone would
		// place them.
		horizontalGroup.space(-105);

		for (int i = beginIdx; i <= lastIdx; i++) {
			if(i >= model.getBingoQuestModels().size) { break; }
			final BingoQuestModel bingoQuestModel = model.getBingoQuestModels().get(i);
			final BingoQuestComponent questComponent = new BingoQuestComponent(rootStage, BingoSheetComponent.this, bingoQuestModel);
			bingoQuestModel.addObserver(questComponent);
			questComponents.add(questComponent);
			disposables.add(questComponent);
			horizontalGroup.addActor(questComponent);
		}

		// Packing sizes the group to its cells so setAnchor positions it by its real width.
		horizontalGroup.pack();
		return horizontalGroup;
	}

	public void onClick(final BingoQuestComponent bingoQuestComponent) {
		// The previous cell is unchecked first, so clicking the same cell again simply leaves it
		// checked.
		if (selectingBingoQuestComponent != null) {
			selectingBingoQuestComponent.check(false);
		}

		selectingBingoQuestComponent = bingoQuestComponent;
		selectingBingoQuestComponent.check(true);
	}

	public void onPunched(final BingoQuestComponent bingoQuestComponent) {
		final Touchable oldTouchable = bingoQuestComponent.getTouchable();
		bingoQuestComponent.setTouchable(Touchable.disabled);

		// The all-done flag and cleared lines are read now, before the effect plays, and the cell
		// stays untouchable until the effect's completion restores its saved touchability.
		final boolean hasFinishedAllQuest = model.hasFinishedAllQuest();

		final Vector2 sinleEffectPosition = calcEffectPositions(bingoQuestComponent)[0];
		final BingoQuestComponent[] newClearedLineComponents = getNewClearedLineComponents(bingoQuestComponent);

		final Runnable onComplete = new Runnable() {
			@Override
			public void run() {
				bingoQuestComponent.refresh();
				bingoQuestComponent.setTouchable(oldTouchable);

				//0.07秒後に1行ビンゴを追加
				if (newClearedLineComponents.length != 0) {
					// The line effect starts 0.07 s after the single effect ends; the all-clear
					// animation is passed a 1 s delay.
					BingoSheetComponent.this.addAction(Actions.delay(0.07f, Actions.run(new Runnable() {
						@Override
						public void run() {
							BingoSheetComponent.this.parent.showCompleteLineAnimation(calcEffectPositions(newClearedLineComponents));
						}
					})));
				}
				if (hasFinishedAllQuest) {
					BingoSheetComponent.this.parent.parentScene.showCompleteAllBingoQuestAnimation(1f);
				}
			}
		};

		parent.showCompleteSingleQuestAnimation(sinleEffectPosition, onComplete);
	}

	/**
	 * 演出座標算出ヘルパー
	 */
	Vector2[] calcEffectPositions(final BingoQuestComponent... questComponents) {
		final int length = questComponents.length;
		final Vector2[] positions = new Vector2[length];
		for (int i = 0; i < length; i++) {
			BingoQuestComponent questComponent = questComponents[i];
			final Vector2 p = new Vector2(questComponent.getWidth() / 2f, questComponent.getHeight() / 2f);
			questComponent.localToAscendantCoordinates(parent, p);
			positions[i] = p;
		}
		return positions;
	}

	/**
	 * Merges the completed row, column and any diagonal through the cell, skipping duplicates; a
	 * centre cell completing its row and column yields 9 cells, not 10.
	 */
	private BingoQuestComponent[] getNewClearedLineComponents(final BingoQuestComponent bingoQuestComponent) {
		final Array<BingoQuestComponent> lineComopnents = new Array<BingoQuestComponent>();

		final int rowIndex = getRowIndexOf(bingoQuestComponent);
		final int colIndex = getColumnIndexOf(bingoQuestComponent);

		if (BingoManager.hasPunchedAllOfRow(model.getBingoGameData(), rowIndex)) {
			final int begin = rowIndex * 5;
			for (int i = begin; i < begin + 5; i++) {
				final BingoQuestComponent lineComponent = questComponents.get(i);
				if (!lineComopnents.contains(lineComponent, true)) {
					lineComopnents.add(lineComponent);
				}
			}
		}

		if (BingoManager.hasPunchedAllOfColumn(model.getBingoGameData(), colIndex)) {
			for (int i = colIndex; i < 25; i += 5) {
				final BingoQuestComponent lineComponent = questComponents.get(i);
				if (!lineComopnents.contains(lineComponent, true)) {
					lineComopnents.add(lineComponent);
				}
			}
		}

		// The top-left diagonal is checked only when row equals column, as at (3, 3).
		if (rowIndex == colIndex && BingoManager.hasPunchedAllOfSlantingLineFromTopLeft(model.getBingoGameData())) {
			for (int i = 0; i < 5; i++) {
				final BingoQuestComponent lineComponent = questComponents.get(i * 5 + i);
				if (!lineComopnents.contains(lineComponent, true)) {
					lineComopnents.add(lineComponent);
				}
			}
		}

		// Row + column = 4 puts the cell on the other diagonal, for example row 1, column 3; (4 -
		// i) * 5 + i walks indices 20, 16, 12, 8, 4.
		if ((rowIndex + colIndex + 1) == 5 && BingoManager.hasPunchedAllOfSlantingLineFromBottomLeft(model.getBingoGameData())) {
			for (int i = 0; i < 5; i++) {
				final BingoQuestComponent lineComponent = questComponents.get((4 - i) * 5 + i);
				if (!lineComopnents.contains(lineComponent, true)) {
					lineComopnents.add(lineComponent);
				}
			}
		}

		return lineComopnents.toArray(BingoQuestComponent.class);
	}

	public int getRowIndexOf(final BingoQuestComponent bingoQuestComponent) {
		// A cell not on this sheet falls back to row 0 instead of a negative index.
		if (!questComponents.contains(bingoQuestComponent, true)) {
			return 0;
		}
		return questComponents.indexOf(bingoQuestComponent, true) / 5;
	}

	public int getColumnIndexOf(final BingoQuestComponent bingoQuestComponent) {
		if (!questComponents.contains(bingoQuestComponent, true)) {
			return 0;
		}
		return questComponents.indexOf(bingoQuestComponent, true) % 5;
	}

	boolean hasExpiredThatBingoQuest() {
		return parent.hasExpiredThatBingoQuest();
	}

	void showBingoQuestExpiredAnnouncementDialog() {
		parent.showBingoQuestExpiredAnnouncementDialog();
	}

	@Override
	public void dispose() {
		super.dispose();
		// Observers are removed before disposal so the models stop notifying cells that are being
		// disposed.
		for (BingoQuestComponent bingoQuestComponent : questComponents) {
			bingoQuestComponent.getBingoQuestModel().removeObserver(bingoQuestComponent);
		}

		for (Disposable disposable : disposables) {
			disposable.dispose();
		}
	}
}
