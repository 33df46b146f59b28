/*
 * Builds the window shown for the first party invitation: localized title, body and category
 * texts, an icon button that opens the party scene, and either a tutorial arrow on that button or
 * a party campaign button. On click, the button shows a TimeoutDialog when the party is not ready
 * and the farm is not in tutorial step 2. Otherwise it closes the parent window and queues a
 * PartyScene subclass that hides the farm while it is shown and restores it on close. init also
 * records in game data that this first-time window has been displayed. The overrides supply the
 * base window's time label, time left, shell reward and zero XP.
 */
package com.quatera.moo.scene.party.window;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.party.PartyCampaignInfoScene;
import com.quatera.moo.scene.party.PartyManager;
import com.quatera.moo.scene.party.PartyScene;
import com.quatera.moo.scene.party.PartyWindowScene;
import com.quatera.moo.scene.party.dialog.TimeoutDialog;

public class FirstTimePartyWindow extends PartyWindowBase {
	private final PartyWindowScene parent;
	private final FarmScene farm;

	public FirstTimePartyWindow(RootStage rootStage, PartyWindowScene parent, FarmScene farm)
	{
		super(rootStage);
		this.parent = parent;
		this.farm = farm;
	}

	@Override
	public void init()
	{
		super.init();

		final String title = LocalizeHolder.INSTANCE.getText("w_dinner");
		final TextObject textTitle = makeTextObject(256, 64);
		textTitle.setFont(1);
		// The first value setText returns sets the body's x offset.
		int[] h = textTitle.setText(title, 22, 4, Color.BLACK, -1);
		addActor(textTitle);
		PositionUtil.setAnchor(textTitle, Align.topLeft, 30, 4);

		final String message = LocalizeHolder.INSTANCE.getText("di_text9");
		final TextObject textBody = makeTextObject(256, 64);
		textBody.setFont(1);
		textBody.setText(message, 16, 4, Color.BLACK, -1);
		addActor(textBody);
		// The body starts 3 units past the title's offset plus h[0]. For example, h[0] = 80 puts
		// it at x offset 113.
		PositionUtil.setAnchor(textBody, Align.topLeft,  30 + h[0] + 3, 1);

		TextObject category = makeTextObject(512, 64);
		final String text2 = LocalizeHolder.INSTANCE.getText("di_text10");
		category.setFont(1);
		category.setText(text2, 22, 4, Color.BLACK, -1);
		addActor(category);
		PositionUtil.setAnchor(category, Align.center, 85, 127);

		IconBaseButton button = new IconBaseButton(rootStage){
			@Override
			public void onClick()
			{
				Logger.debug("開く");
				// When the farm is in tutorial step 2, the readiness check is skipped and the
				// scene always opens.
				if (!PartyManager.isReady(rootStage.gameData) && !farm.isTutorial_2()) {
					TimeoutDialog dialog = new TimeoutDialog(rootStage, parent);
					dialog.showScene(parent);
					return;
				}
				// The parent window closes before the party scene is queued, so the two are not
				// shown together.
				parent.closeScene();

				PartyScene partyScene = new PartyScene(rootStage, farm) {
					@Override
					protected void init(Group root)
					{
						farmScene.mainStatus.setVisible(true);
						super.init(root);
					}

					@Override
					public void closeScene()
					{
						farmScene.mainStatus.setVisible(true);
						super.closeScene();
					}

					@Override
					public void onShowAnimationComplete()
					{
						farmScene.iconLayer.showButtons(false);
						// The farm is hidden only after the show animation ends, so it stays
						// visible behind the scene while the animation plays.
						farmScene.setVisible(false);
					}

					@Override
					public void onCloseAnimation()
					{
						farmScene.iconLayer.showButtons(true);
						farmScene.setVisible(true);
						// An award is granted only if one of this type exists and the game data
						// marks it as cleared.
						Award award = AwardHolder.INSTANCE.findByType(4, 0);
						if (award != null) {
							int awardId = award.id;
							if (CollectionManager.isAwardClear(rootStage.gameData, awardId)) {
								farmScene.awardClear(awardId);
							}
						}
					}
				};

				// If the farm's UI buttons are hidden, they are toggled back on before the party
				// scene is shown.
				if (!farm.iconLayer.isShowUIs)
				{ farm.iconLayer.toggleUIButton.toggle(); }
				partyScene.showQueue();
			}
		};
		addActor(button);
		button.setScale(button.getScaleX() * 0.9f);
		PositionUtil.setAnchor(button, Align.bottom, 0, 20);
		String text3 = LocalizeHolder.INSTANCE.getText("di_text11");
		TextObject localizeText = makeTextObject(128, 64);
		localizeText.setFont(1);
		// The font size is divided by the button's current scale because the label is a child of
		// the scaled button. For example, with scale 0.9 the size is about 24.4, which draws at
		// about 22.
		localizeText.setText(text3, 22 / button.getScaleX(), 0, Color.BLACK, -1);
		button.imageGroup.addActor(localizeText);
		PositionUtil.setCenter(localizeText, 0, 0);

		// In tutorial step 2 the arrow points at the open button and no campaign button is added.
		if (farm.isTutorial_2()) {
			farm.storyManager.addArrow(button);
			farm.storyManager.currentArrow.setPosition(button.getWidth() / 2, button.getHeight(), Align.bottom);
		} else {
			addPartyCampaignButton();
		}

		PartyManager.displayedFirstTimeSettingOn(rootStage.gameData);
	}

	@Override
	String getTimeLabel()
	{
		return LocalizeHolder.INSTANCE.getText("w_open_period");
	}

	@Override
	long getLeft()
	{
		return getLeftUntilEndTime();
	}

	@Override
	int getRewardShell()
	{
		return PartyManager.getRewardShell(rootStage.gameData);
	}

	@Override
	int getRewardXp()
	{
		return 0;
	}

	private void addPartyCampaignButton()
	{
		// Without a running party campaign, no campaign button is created.
		if ( !PartyManager.isHoldingPartyCampaign(rootStage.gameData)) {
			return;
		}
		RoundButton campaign = createPartyCampaignButton(new Runnable() {
			@Override
			public void run()
			{
				new PartyCampaignInfoScene(rootStage).showScene(parent);
			}
		});
		addActor(campaign);
		PositionUtil.setAnchor(campaign, Align.bottom, 145, 25);
		campaign.setScale(campaign.getScaleX() * 0.8f);
		// Registered in disposeItem so it is disposed along with the window's other disposables.
		disposeItem.add(campaign);
	}

}
