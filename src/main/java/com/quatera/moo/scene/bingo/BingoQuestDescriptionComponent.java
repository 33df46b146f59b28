/*
 * Displays the currently selected bingo quest on a base card and shows a guide message instead
 * when the model is null, meaning no quest is selected. init builds every child once, in a fixed
 * order, and then calls refresh. After that, refresh or setBingoQuestModel only toggles visibility
 * and text from the model, so init must run before either of them. Text objects and the reset
 * button are collected in disposables and released by dispose. A reset click first asks the parent
 * sheet whether the quest has expired, and only otherwise reaches the subclass hook
 * onClickedResetButton.
 */
package com.quatera.moo.scene.bingo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.bingo.model.BingoQuestModel;

/**
 * ビンゴクエストの表示/操作するクラス
 */
public abstract class BingoQuestDescriptionComponent extends AbstractComponent {

	/** ビンゴクエストの名前の色 */
	private static final Color BINGO_QUEST_NAME_COLOR = new Color(0x2A62B1FF);

	/** ビンゴクエストのヒントの色 */
	private static final Color BINGO_QUEST_HINT_COLOR = new Color(0x6A2C02FF);

	/** ビンゴクエストの進捗度数の文字の色 */
	private static final Color BINGO_QUEST_COUNT_COLOR = BINGO_QUEST_HINT_COLOR;

	/**
	 * ビンゴクエストが選択されていないときに表示するメッセージの色
	 */
	private static final Color GUIDE_MESSAGE_COLOR = BINGO_QUEST_COUNT_COLOR;

	private final RootStage rootStage;

	private final BingoSheetContent parent;

	private TextObject noSelectedBingoQuestMessage;

	private TextObject bingoQuestName;

	private TextObject bingoQuestHint;

	private ProgressBarComponent bingoQuestProgressBar;

	private TextObject bingoQuestCount;

	private BingoQuestResetButton resetButton;

	private AtlasImage gray;

	private BingoQuestModel bingoQuestModel;

	private final Array<Disposable> disposables = new Array<>();

	/**
	 * Only stores references; no children exist until init runs.
	 */
	public BingoQuestDescriptionComponent(RootStage rootStage, BingoSheetContent parent, BingoQuestModel bingoQuestModel) {
		this.rootStage = rootStage;
		this.parent = parent;
		this.bingoQuestModel = bingoQuestModel;
	}

	@Override
	public void init() {
		// The base image must come first because it sets this component's size, which
		// getTextWrapWidth and every later centering and anchoring depend on.
		initBaseImage();
		initNoSelectedBingoQuestMessage();
		initBingoQuestName();
		initBingoQuestHint();
		initBingoQuestProgressBar();
		initBingoQuestCount();
		initResetButton();
		initGray();

		// Brings the freshly built children into line with the model passed to the constructor,
		// which may be null.
		refresh();
	}

	/**
	 * ベースとなる台紙に相当する画像を表示する。
	 */
	private void initBaseImage() {
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.BINGO, TextureAtlas.class);
		AtlasImage image = new AtlasImage(atlas.findRegion("bingo_description_base"));
		image.setScaleX(1f / TextureAtlasConstants.BINGO_SCALE);
		image.setScaleY(0.9f / TextureAtlasConstants.BINGO_SCALE);

		// Makes the component bounds equal the scaled base image, so children positioned relative
		// to this component line up with the visible card.
		setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());

		addActor(image);
		// Positions the image against the component's own size just set above, after the image has
		// been added as a child.
		PositionUtil.setCenter(image, 0, 0);
	}

	/**
	 * ビンゴクエストが選択されていないときに表示する補助メッセージを表すテキストの部品を初期化する。
	 */
	private void initNoSelectedBingoQuestMessage() {
		noSelectedBingoQuestMessage = new TextObject(rootStage, 512, 256);
		noSelectedBingoQuestMessage.setFont(1);
		noSelectedBingoQuestMessage.setColor(GUIDE_MESSAGE_COLOR);
		noSelectedBingoQuestMessage.setText(LocalizeHolder.INSTANCE.getText("bingo_text12"), 22, 0, getTextWrapWidth());
		addActor(noSelectedBingoQuestMessage);
		disposables.add(noSelectedBingoQuestMessage);
		PositionUtil.setCenter(noSelectedBingoQuestMessage, 0, -5);
	}

	/**
	 * Derives a wrap width from the current component width: 90% of it, plus 20 pixels for Thai.
	 * For example, a width of 500 gives 450, or 470 in Thai. It returns a truncated int and is
	 * only meaningful after initBaseImage has set the size.
	 */
	private int getTextWrapWidth() {
		if (rootStage.gameData.sessionData.lang == Lang.TH) {
			// タイ語のときは折り返し幅を少し広げる
			return (int) (getWidth() * 0.90f) + 20;
		} else {
			return (int)(getWidth() * 0.90f);
		}
	}

	/**
	 * ビンゴクエストの名前を表すテキストの部品を初期化する。
	 */
	private void initBingoQuestName() {
		bingoQuestName = new TextObject(rootStage, 512, 64);
		bingoQuestName.setFont(1);
		bingoQuestName.setColor(BINGO_QUEST_NAME_COLOR);
		addActor(bingoQuestName);
		disposables.add(bingoQuestName);
		PositionUtil.setAnchor(bingoQuestName, Align.top, 0, -5);
	}

	/**
	 * ビンゴクエストのヒントを表すテキストの部品を初期化する。
	 */
	private void initBingoQuestHint() {
		bingoQuestHint = new TextObject(rootStage, 512, 64);
		bingoQuestHint.setFont(1);
		bingoQuestHint.setColor(BINGO_QUEST_HINT_COLOR);
		addActor(bingoQuestHint);
		disposables.add(bingoQuestHint);
		PositionUtil.setAnchor(bingoQuestHint, Align.center, 0, 20);
	}

	/**
	 * ビンゴクエストの進捗バーを初期化する。
	 */
	private void initBingoQuestProgressBar() {
		bingoQuestProgressBar = new ProgressBarComponent(rootStage);
		addActor(bingoQuestProgressBar);
		PositionUtil.setAnchor(bingoQuestProgressBar, Align.left, 30, -25);
		// Starts hidden; refresh shows it only when a model is present.
		bingoQuestProgressBar.setVisible(false);
	}

	/**
	 * ビンゴクエストの進捗度数を表すテキストの部品を初期化する。
	 */
	private void initBingoQuestCount() {
		bingoQuestCount = new TextObject(rootStage, 64, 64);
		bingoQuestCount.setFont(1);
		bingoQuestCount.setColor(BINGO_QUEST_COUNT_COLOR);
		addActor(bingoQuestCount);
		disposables.add(bingoQuestCount);
		PositionUtil.setAnchor(bingoQuestCount, Align.right, -10, -25);
	}

	private void initResetButton() {
		// The anonymous subclass routes clicks. An expired quest shows the parent's announcement
		// dialog instead of calling the reset hook.
		resetButton = new BingoQuestResetButton(rootStage) {
			@Override
			public void onClick() {
				if (parent.hasExpiredThatBingoQuest()) {
					parent.showBingoQuestExpiredAnnouncementDialog();
				} else {
					onClickedResetButton();
				}
			}
		};
		disposables.add(resetButton);
		addActor(resetButton);
		resetButton.setScale(0.66f);
		PositionUtil.setAnchor(resetButton, Align.bottom, 0, 10);
		// Starts hidden; updateResetButton decides visibility and enablement.
		resetButton.setVisible(false);
	}

	/**
	 * 今週のクエストでなく、クリアもしていないときに、選択できないことを示す為に表示する画像
	 */
	private void initGray() {
		// 灰色で表示する背景
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.BINGO, TextureAtlas.class);
		// Reuses the same base region and scale as the card, so the overlay covers it exactly.
		gray = new AtlasImage(atlas.findRegion("bingo_description_base"));
		gray.setScaleX(1f / TextureAtlasConstants.BINGO_SCALE);
		gray.setScaleY(0.9f / TextureAtlasConstants.BINGO_SCALE);
		// Tints the image black at 40% alpha, so it dims whatever lies beneath it.
		gray.setColor(Color.BLACK.r, Color.BLACK.g, Color.BLACK.b, 0.4f);
		// Added last, so it is drawn above every other child of this component.
		addActor(gray);
		PositionUtil.setCenter(gray, 0, 0);
	}

	/**
	 * Each update method handles the null model itself, so this can be called with or without a
	 * selected quest.
	 */
	public void refresh() {
		Logger.debug("ビンゴクエストの詳細表示: " + bingoQuestModel);
		updateNoSelectedBingoQuestMessage();
		updateBingoQuestName();
		updateBingoQuestHint();
		updateBingoQuestProgressBar();
		updateBingoQuestCount();
		updateResetButton();
		updateGray();
	}

	private void updateNoSelectedBingoQuestMessage() {
		noSelectedBingoQuestMessage.setVisible(bingoQuestModel == null);
	}

	private void updateBingoQuestName() {
		if (bingoQuestModel == null) {
			bingoQuestName.setVisible(false);
			return;
		}

		String name = bingoQuestModel.getName(rootStage.gameData.sessionData.lang);
		bingoQuestName.setText(name, 22, 0, getTextWrapWidth());
		bingoQuestName.setVisible(true);
	}

	private void updateBingoQuestHint() {
		if (bingoQuestModel == null) {
			bingoQuestHint.setVisible(false);
			return;
		}

		String hint = bingoQuestModel.getHint(rootStage.gameData.sessionData.lang);
		bingoQuestHint.setText(hint, 16, 0, getTextWrapWidth());
		bingoQuestHint.setVisible(true);
	}

	private void updateBingoQuestProgressBar() {
		if (bingoQuestModel == null) {
			bingoQuestProgressBar.setVisible(false);
			return;
		}

		bingoQuestProgressBar.setBingoQuestModel(bingoQuestModel);
		bingoQuestProgressBar.setVisible(true);
	}

	private void updateBingoQuestCount() {
		if (bingoQuestModel == null) {
			bingoQuestCount.setVisible(false);
			return;
		}

		// Builds "current/required", for example count 3 of 5 gives "3/5".
		String countText = String.format("%d/%d", bingoQuestModel.getCount(), bingoQuestModel.getRequiredCount());
		bingoQuestCount.setText(countText, 18, 0, getTextWrapWidth());
		bingoQuestCount.setVisible(true);
	}

	private void updateResetButton() {
		if (bingoQuestModel == null) {
			resetButton.setVisible(false);
			return;
		}

		resetButton.setVisible(true);
		// The button is visible for any selected quest but enabled only for a quest of the current
		// week that is neither a free cell nor cleared.
		boolean enabled = bingoQuestModel.isCurrentWeek() && !bingoQuestModel.isFreeCell() && !bingoQuestModel.hasCleared();
		resetButton.setEnabled(enabled);
	}

	private void updateGray() {
		if (bingoQuestModel == null) {
			gray.setVisible(false);
			return;
		}

		// The dim overlay covers only quests from another week that are not cleared. A cleared
		// quest from another week gets no overlay but still has a disabled button.
		boolean visible = !bingoQuestModel.isCurrentWeek()
				&& !bingoQuestModel.hasCleared();
		gray.setVisible(visible);
	}

	/**
	 * Passing null switches the panel back to the guide message.
	 */
	public void setBingoQuestModel(BingoQuestModel bingoQuestModel) {
		this.bingoQuestModel = bingoQuestModel;
		refresh();
	}

	public BingoQuestModel getCurrentBingoQuestModel() {
		return bingoQuestModel;
	}

	/**
	 * Clearing the list after disposing means a second call disposes nothing again.
	 */
	public void dispose() {
		for (Disposable disposable : disposables) {
			disposable.dispose();
		}
		disposables.clear();
	}

	/**
	 * Called from the reset button only when the parent reports the quest has not expired.
	 */
	protected abstract void onClickedResetButton();
}
