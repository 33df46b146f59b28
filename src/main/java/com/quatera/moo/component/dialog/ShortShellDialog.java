/*
 * Lets the player cover a shell shortfall with rubies. The icon row shows the missing shells,
 * while the button shows their ruby cost from CalcUtil.toRuby(level, shortShell). On click, a
 * player who cannot pay is sent to PurchaseScene. Otherwise the shells are credited, ranking
 * milestone progress is recorded, the rubies are deducted, both status bar counters are updated,
 * and afterPaid runs before the dialog closes.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CalcUtil;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.PurchaseScene;
import com.quatera.moo.scene.ranking.RankingEventScene;

public class ShortShellDialog extends ShortDialog {

	/**
	 * Both the count shown in the icon row and the number of shells credited on payment.
	 */
	private final int shortShell;
	private final ApiCause apiCause;
	public ShortShellDialog(RootStage rootStage, FarmScene farmScene, int shortShell, ApiCause apiCause) {
		super(rootStage, farmScene, getTitleParam(), getContent(), getMap(rootStage.assetManager, shortShell));
		this.shortShell = shortShell;
		this.apiCause = apiCause;
	}

	private static String getTitleParam() {
		return LocalizeHolder.INSTANCE.getText("w_shell", "");
	}

	private static String getContent() {
		return LocalizeHolder.INSTANCE.getText("rb_text11", "");
	}

	private static ObjectMap<TextureAtlas.AtlasRegion, Integer> getMap(AssetManager am, int shellCount) {
		final ObjectMap<TextureAtlas.AtlasRegion, Integer> objectMap = new ObjectMap<>();
		TextureAtlas commonAtlas = am.get("image/common.txt");
		objectMap.put(commonAtlas.findRegion("common_icon_money1"), shellCount);
		return objectMap;
	}

	@Override
	protected void init(Group window) {
		super.init(window);
		// Unlike the icon row, the button shows the converted ruby cost, not the shell count.
		setRubyText(Integer.toString(CalcUtil.toRuby(rootStage.gameData.coreData.lv, shortShell)));

		TextObject buyName = new TextObject(rootStage, 1024 / 4, 32);
		buyName.setFont(1);
		buyName.setText(LocalizeHolder.INSTANCE.getText("rb_text12", ""), 27, 0,
				Color.BLACK, -1);
		autoDisposables.add(buyName);
		button.imageGroup.addActor(buyName);
		buyName.setScale(buyName.getScaleX() * 1.3f);
		PositionUtil.setCenter(buyName, 0, -13);
	}

	@Override
	protected void onClick() {
		if (!canPay()) {
			// Shown over this dialog, which stays open, so a top-up turns the price black through
			// the colour action.
			new PurchaseScene(rootStage, farmScene).showScene(this);
		} else {
			UserDataManager.addShell(rootStage.gameData, shortShell, apiCause);
			// The callback queues a RankingEventScene with showQueue rather than showing it at
			// once, so it does not pre-empt the close below.
			RankingEventManager.addMilestoneProgress(rootStage.gameData, System.currentTimeMillis(), RankingEventManager.MilestoneType.SHELL, 0, shortShell, new Runnable() {
				@Override
				public void run() {
					new RankingEventScene(rootStage, farmScene, RankingEventManager.RankingEventStatus.EVENT).showQueue();
				}
			});
			// Same formula as canPay, so the amount deducted matches the check that allowed
			// payment.
			final int ruby = CalcUtil.toRuby(rootStage.gameData.coreData.lv, shortShell);
			UserDataManager.addRuby(rootStage.gameData, -ruby, apiCause);
			farmScene.mainStatus.addRuby(-ruby);
			// The status bar is updated apart from the game data, so both counters are adjusted to
			// keep the display in step.
			farmScene.mainStatus.addShell(shortShell);

			afterPaid();
			closeScene();
		}
	}

	@Override
	protected boolean canPay() {
		// Recomputed on each poll, so a level change while the dialog is open changes the price
		// used.
		final int ruby = CalcUtil.toRuby(rootStage.gameData.coreData.lv, shortShell);
		return rootStage.gameData.coreData.ruby >= ruby;
	}

	protected void afterPaid() {
	}
}
