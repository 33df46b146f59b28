/*
 * Builds the summary dialog shown after event clears. It shows the earned event points and the
 * milestone rewards tied to the given clear count, plus a completion banner once every milestone
 * is achieved. The constructor chooses the reward list, and init lays out the images, title, point
 * row, reward row and close button inside the CommonWindow's window. init then asks
 * GrokeEventDataManager to put the receivable rewards for the clear count into the inbox. The
 * event atlas is loaded synchronously in init and unloaded in dispose, so the two must run as a
 * pair.
 */
package com.quatera.moo.scene.grokeevent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.groke.ranking.model.MilestoneReward;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.grokeevent.component.RewardComponent;
import com.quatera.moo.scene.grokeevent.model.GrokeEventModel;

/**
 * やさしき集会まとめのダイアログ
 */
public class GrokeEventClearBossRewardDialog extends CommonWindow {

	private final int eventPoint;
	private final int clearCount;
	/**
	 * This list is empty when every reward up to clearCount was already received; otherwise it
	 * holds the model's entry for clearCount. existsMilestoneRewards treats both null and empty as
	 * no rewards.
	 */
	private final Array<MilestoneReward> milestoneRewards;
	/**
	 * When true, the title is the rewards-only text, or an empty string if there are no rewards,
	 * whatever eventPoint is.
	 */
	private boolean showOnlyRewards;

	public GrokeEventClearBossRewardDialog(RootStage rootStage, int eventPoint, int clearCount) {
		this(rootStage, eventPoint, clearCount, false);
	}

	/**
	 * The reward list is fixed here, before init, so the title and the reward row both see the
	 * same list.
	 */
	public GrokeEventClearBossRewardDialog(RootStage rootStage, int eventPoint, int clearCount, boolean showOnlyRewards) {
		super(rootStage, true);
		this.eventPoint = eventPoint;
		this.clearCount = clearCount;
		this.showOnlyRewards = showOnlyRewards;

		// すべてのマイルストーン報酬を受け取り済みの場合は表示しない
		if (GrokeEventDataManager.hasReceivedMilestoneRewarUntil(clearCount, rootStage.gameData)) {
			this.milestoneRewards = new Array<>(); // 空の配列を設定
		} else {
			GrokeEventModel eventModel = new GrokeEventModel(rootStage.gameData);
			this.milestoneRewards = eventModel.getMilestoneRewards().get(clearCount);
		}
	}

	@Override
	protected void init(Group parent) {
		// finishLoading blocks until the queued atlas is loaded, because assetManager.get below
		// fails for an asset that is not yet loaded.
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.GROKE_EVENT);
		rootStage.assetManager.finishLoading();
		super.init(parent);

		final TextureAtlas eventAtlas = rootStage.assetManager.get("image/event.txt", TextureAtlas.class);
		// イベントクリアのベースを設定
		final AtlasImage clearImage = new AtlasImage(eventAtlas.findRegion("event_complete_base"));
		// 言語別の「complete」画像(base上に重なるパーツ)を設定
		final AtlasImage clearCompleteImage = new AtlasImage(eventAtlas.findRegion("event_complete_" + rootStage.gameData.sessionData.lang.name().toLowerCase()));
		window.addActor(clearImage);
		window.addActor(clearCompleteImage);

		// 画像サイズ調整
		clearImage.setScale(0.9f);
		clearCompleteImage.setScale(0.9f);
		PositionUtil.setAnchor(clearImage, Align.top, 0, 50);
		PositionUtil.setAnchor(clearCompleteImage, Align.center, 0, 173);

		// 全マイルストーン達成時以外は、非表示
		clearImage.setVisible(GrokeEventManager.hasAchievedAllMilestones(rootStage.gameData));
		clearCompleteImage.setVisible(GrokeEventManager.hasAchievedAllMilestones(rootStage.gameData));

		// タイトル
		final String title = getTitleText();
		final TextObject titleObj = new TextObject(rootStage, 512, 128);
		autoDisposables.add(titleObj);
		titleObj.setFont(1);
		titleObj.setColor(Color.BLACK);
		titleObj.setText(title, 28, Align.center, -1);
		window.addActor(titleObj);
		// With points, the title moves up to leave the center for the point row. With zero points
		// there is no point row, so the title stays near the center, offset by 20.
		if (eventPoint != 0) {
			PositionUtil.setAnchor(titleObj, Align.top, 0, -60);
		} else {
			PositionUtil.setAnchor(titleObj, Align.center, 0, 20);
		}

		// ポイントを表示
		if (eventPoint != 0) {
			final HorizontalGroup hg = new HorizontalGroup();
			hg.space(10);
			final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			final AtlasImage eventImage = new AtlasImage(atlas.findRegion("top_button_event")) {
				@Override public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -2);
					super.draw(batch, parentAlpha);
				}
			};
			eventImage.setScale(0.59f);
			// setScale only changes drawing, so the size is also shrunk by the same 0.59 factor
			// for HorizontalGroup to lay out the scaled width. The bottom-left origin keeps the
			// scaled drawing inside that box.
			eventImage.setSize(eventImage.getWidth() * 0.59f, eventImage.getHeight() * 0.59f);
			eventImage.setOrigin(Align.bottomLeft);
			hg.addActor(eventImage);

			final Group labelGroup = new Group();
			// This local TextObject hides the clearCount field and holds the point label, not the
			// clear count.
			final TextObject clearCount = new TextObject(rootStage, 512, 64);
			autoDisposables.add(clearCount);
			clearCount.setFont(2);
			clearCount.setColor(Color.BLACK);
			// setText returns the rendered width and height, which size the wrapper group so the
			// horizontal layout sees the text's real extent.
			final int[] textSize = clearCount.setText(LocalizeHolder.INSTANCE.getText("groke_event19", String.valueOf(eventPoint)), 27, Align.bottom, -1);
			labelGroup.setSize(textSize[0], textSize[1]);
			labelGroup.addActor(clearCount);
			PositionUtil.setAnchor(clearCount, Align.left, 0, 0);
			hg.addActor(labelGroup);
			hg.pack();
			window.addActor(hg);
			PositionUtil.setCenter(hg, 0, 0);
		}

		// やさしき集会のまとめ報酬
		if (existsMilestoneRewards()) {
			HorizontalGroup rewardGroup = new HorizontalGroup();
			rewardGroup.space(2.5f);

			for (MilestoneReward milestoneReward : milestoneRewards) {
				RewardComponent rewardImage = new RewardComponent(rootStage, milestoneReward);
				rewardGroup.addActor(rewardImage);
			}

			rewardGroup.pack(); // オートレイアウト実行
			rewardGroup.setScale(0.87f);
			window.addActor(rewardGroup);
			PositionUtil.setCenter(rewardGroup, 0, -90f);
		}

		//閉じる
		CloseButton close = new CloseButton(rootStage) {
			@Override public void onClick() {
				GrokeEventClearBossRewardDialog.this.closeScene();
			}
		};
		close.setScale(close.getScaleX() * 0.79f);
		close.se = null;
		window.addActor(close);
		PositionUtil.setAnchor(close, Align.topRight, 5, 5);

		// マイルストーン報酬をプレゼントボックスに追加する
		GrokeEventDataManager.addReceivableMilestoneRewardsIntoInbox(rootStage.gameData, clearCount);
	}

	/**
	 * In rewards-only mode the title is di_text18, or an empty string when there are no rewards.
	 * Otherwise it follows eventPoint and rewards: for example, eventPoint 120 with no rewards
	 * gives groke_event17, while eventPoint 0 always gives groke_event15.
	 */
	private String getTitleText() {
		if (showOnlyRewards) {
			if (existsMilestoneRewards()) {
				return LocalizeHolder.INSTANCE.getText("di_text18");
			} else {
				return "";
			}
		} else {
			//やさしき集会が終了
			if (eventPoint == 0) {
				return LocalizeHolder.INSTANCE.getText("groke_event15");
			} else {
				if (existsMilestoneRewards()) {
					// マイルストーン報酬があるときは
					// 「まとめ報酬をプレゼントボックスに送りました」という表示にする
					return LocalizeHolder.INSTANCE.getText("groke_event18");
				} else {
					// 通常のバージョン
					return LocalizeHolder.INSTANCE.getText("groke_event17");
				}
			}
		}
	}

	private boolean existsMilestoneRewards() {
		return milestoneRewards != null && milestoneRewards.size != 0;
	}

	/**
	 * super.dispose runs first, and then the atlas loaded in init is released.
	 */
	@Override
	public void dispose() {
		super.dispose();
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.GROKE_EVENT);
	}

}
