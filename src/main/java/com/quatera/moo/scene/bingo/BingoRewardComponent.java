/*
 * One row of the bingo reward list, tied to the reward granted at a given number of completed
 * lines. The constructor resolves the reward model once from static data. init builds the row's
 * actors a single time and then calls refresh. refresh reads bingoGameData again to show the
 * completion mark, the receive state and the gray-out, so calling it after the data changes
 * updates the row in place. Owned text and shape objects, plus the lazily created overlay, are
 * released in dispose.
 */
package com.quatera.moo.scene.bingo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.GeneralRewardIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.BingoGameData;
import com.quatera.moo.entity.staticdata.BingoRewardHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.BingoManager;
import com.quatera.moo.logic.GeneralRewardManager;

/**
 * ビンゴシートの報酬の表示/操作するクラス
 */
public class BingoRewardComponent extends AbstractComponent {

	private boolean inited = false;

	private final Array<Disposable> disposables = new Array<>();

	private final RootStage rootStage;

	private final BingoGameData bingoGameData;

	/** この報酬クラスが対応する、達成すべきライン数の個数 */
	private final int completedLineCount;

	/** 報酬の表示情報を保持する */
	private final GeneralRewardManager.GeneralRewardModel rewardModel;

	private TextObject receiveStateText;

	private WavyRectObject grayoutWavy;

	private AtlasImage completeStateIcon;

	public BingoRewardComponent(RootStage rootStage, BingoGameData bingoGameData, int completedLineCount) {
		this.rootStage = rootStage;
		this.bingoGameData = bingoGameData;
		this.completedLineCount = completedLineCount;
		// The reward lookup happens once, so the row keeps the same reward for its whole lifetime.
		this.rewardModel = BingoManager.toGeneralRewardModel(BingoRewardHolder.INSTANCE.findByCompletedLineCount(completedLineCount));
	}

	@Override
	public void init() {
		// Guards against a second init adding duplicate actors.
		if (inited) {
			return;
		}

		// A fixed size that the background and the later gray-out overlay copy, so it must be set
		// before they are created.
		setSize(780, 70);

		WavyRectObject background = new WavyRectObject(rootStage);
		background.setSize(getWidth(), getHeight());
		addActor(background);
		PositionUtil.setCenter(background, 0, 0);
		disposables.add(background);

		// 達成済みのラインであれば、達成済みのマークを表示
		initCompleteStateIcon();

		TextObject titleText = createTitleTextObject();
		addActor(titleText);
		disposables.add(titleText);
		PositionUtil.setAnchor(titleText, Align.left, 80, -1);

		GeneralRewardIcon rewardIcon = new GeneralRewardIcon(rootStage, rewardModel);
		rewardIcon.setScale(0.7f);
		addActor(rewardIcon);
		PositionUtil.setAnchor(rewardIcon, Align.center, -127.5f, 0);

		TextObject rewardText = createRewardTextObject();
		addActor(rewardText);
		disposables.add(rewardText);
		PositionUtil.setAnchor(rewardText, Align.left, 291, 0);

		receiveStateText = createReceiveStateTextObject();
		addActor(receiveStateText);
		disposables.add(receiveStateText);
		PositionUtil.setAnchor(receiveStateText, Align.left, 620, -1);

		refresh();

		inited = true;
	}

	/**
	 * ビンゴで達成したラインに応じて、達成済みマークを表示する。
	 * 達成済みであれば、達成済みの画像を表示する。そうではないのなら何もしない。
	 */
	private void initCompleteStateIcon() {
		// Creates the mark at most once. Once shown it is never removed by refresh.
		if (completeStateIcon != null) {
			return;
		}

		// Skips while too few lines are completed. For example, a row for 3 lines with 2 completed
		// returns here; a refresh after the third line creates the mark.
		if (completedLineCount > BingoManager.getCountOfCompletedLine(bingoGameData)) {
			return;
		}

		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.BINGO, TextureAtlas.class);
		completeStateIcon = new AtlasImage(atlas.findRegion("bingo_square_free"));
		completeStateIcon.setScale(0.57f / TextureAtlasConstants.BINGO_SCALE);
		addActor(completeStateIcon);
		PositionUtil.setAnchor(completeStateIcon, Align.left, 17, 0);
	}

	private TextObject createRewardTextObject() {
		TextObject textObject = new TextObject(rootStage, 512, 64);
		textObject.setFont(1);
		textObject.setColor(0, 0, 0, 1);
		String rewardText = rewardModel.getName(rootStage.gameData.sessionData.lang);
		// For example, a reward count of 10 gives " x10" appended to the name.
		String rewardCountText = " x" + String.valueOf(rewardModel.rewardCount);
		textObject.setText(rewardText + rewardCountText, 23, 4, 512);
		textObject.setTouchable(Touchable.disabled);
		return textObject;
	}

	/** 報酬一覧の項目の説明欄に表示するタイトルを生成する。 */
	private TextObject createTitleTextObject() {
		TextObject textObject = new TextObject(rootStage, 256, 64);
		textObject.setFont(1);
		// Counts of 0 or 1 use the "bingo_reward_text1" key and larger counts use
		// "bingo_reward_text9". The count is passed as the text argument.
		String textKey = "bingo_reward_text" + (completedLineCount <= 1 ? "1" : "9");
		textObject.setText(LocalizeHolder.INSTANCE.getText(textKey, String.valueOf(completedLineCount)),
				22, 4, new Color(0xE5809EFF), -1);
		textObject.setTouchable(Touchable.disabled);
		return textObject;
	}

	/** 報酬受け取り状態を示すテキストを生成する */
	private TextObject createReceiveStateTextObject() {
		TextObject textObject = new TextObject(rootStage, 256, 64);
		textObject.setFont(1);
		textObject.setColor(0, 0, 0, 1);
		textObject.setTouchable(Touchable.disabled);
		return textObject;
	}

	@Override
	public void dispose() {
		super.dispose();
		for (Disposable disposable : disposables) {
			disposable.dispose();
		}
		// The overlay is kept outside disposables because it is created lazily, so it is disposed
		// separately when it exists.
		if (grayoutWavy != null) {
			grayoutWavy.dispose();
		}
	}

	private void updateReceiveStateText() {
		// The text exists only after init, so before then this does nothing.
		if (receiveStateText == null) {
			return;
		}
		// "Received" is checked first so it takes priority over "receivable". Otherwise, having at
		// least this row's line count gives the receivable text, and anything less gives the
		// not-yet text.
		if (BingoManager.hasReceivedCompleteReward(bingoGameData, completedLineCount)) {
			receiveStateText.setText(LocalizeHolder.INSTANCE.getText("bingo_reward_text4"),
					21, 4, Color.BLACK, -1);
		} else if (BingoManager.getCountOfCompletedLine(bingoGameData) >= completedLineCount) {
			receiveStateText.setText(LocalizeHolder.INSTANCE.getText("bingo_reward_text3"),
					21, 4, new Color(0xB1291AFF), -1);

		} else {
			receiveStateText.setText(LocalizeHolder.INSTANCE.getText("bingo_reward_text2"),
					21, 4, new Color(0x7E736AFF), -1);
		}
	}

	public void refresh() {
		// Called on every refresh so a completion reached after init adds the mark.
		initCompleteStateIcon();
		updateReceiveStateText();
		setGrayOut(BingoManager.hasReceivedCompleteReward(bingoGameData, completedLineCount)); // 受け取り済みだったら、グレーアウトする
	}

	/**
	 * Graying out blocks touches on the whole row and shows a 75% black overlay. That overlay is
	 * created on first use and added last so it sits above the other actors. Ungraying restores
	 * touch and only hides the overlay.
	 */
	private void setGrayOut(boolean grayOut) {
		if (grayOut) {
			setTouchable(Touchable.disabled);
			if (grayoutWavy == null) {
				grayoutWavy = new WavyRectObject(rootStage);
				grayoutWavy.setSize(getWidth(), getHeight());
				grayoutWavy.setColor(0, 0, 0, 0.75f);
				addActor(grayoutWavy);
				PositionUtil.setCenter(grayoutWavy, 0, 0);
				// The overlay itself ignores touches, so it never intercepts input meant for the
				// row.
				grayoutWavy.setTouchable(Touchable.disabled);
			}
			grayoutWavy.setVisible(true);
		} else {
			setTouchable(Touchable.enabled);
			if (grayoutWavy != null) {
				grayoutWavy.setVisible(false);
			}
		}
	}

	/**
	 * この報酬クラスが対応する、達成すべきライン数の個数
	 */
	public int getCorrespondedCompletedLineCount() {
		return completedLineCount;
	}
}
