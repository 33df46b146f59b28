/*
 * Button that starts one roulette spin in the limited lot scene. init draws a shadowed coin, a
 * ruby icon with the spin cost (or tutorial text plus a guide arrow) and a spin label. During an
 * event it also shows a pulsing balloon of event points, which removes itself once the event ends.
 * onClick checks scene state and the player's ruby, then opens either a shortage dialog or a
 * confirm dialog that forwards to the given callback. Text objects and the balloon are kept in
 * disposables for dispose.
 */
package com.quatera.moo.scene.limited.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.EventBalloon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.RouletteManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.limited.LimitedLotScene;
import com.quatera.moo.scene.limited.LimitedScene;

public class RouletteButtonSingle extends CommonSmallButton {
	private final LimitedLotScene scene;
	private final LimitedLotScene.RouletteCallback callback;
	private final Array<Disposable> disposables = new Array<>();
	public RouletteButtonSingle(RootStage rootStage, final LimitedLotScene scene, LimitedLotScene.RouletteCallback callback) {
		super(rootStage);
		this.scene = scene;
		this.callback = callback;
		se = null;
	}

	@Override
	public void init() {
		super.init();
		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
		AtlasImage coin = new AtlasImage(atlas.findRegion("common_icon_base5")) {
			@Override
			public void draw (Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 3, -3);
				super.draw(batch, parentAlpha);
			}};
		imageGroup.addActor(coin);
		PositionUtil.setCenter(coin, 0, 0);
		coin.setScale(0.7f);
		AtlasImage ruby1 = new AtlasImage(atlas.findRegion("common_icon_money2")) {
			@Override
			public void draw (Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 1, -1);
				super.draw(batch, parentAlpha);
			}};
		imageGroup.addActor(ruby1);
		ruby1.setScale(0.35f);
		Actor text1;
		float text1PixelWidth;
		// In the limited tutorial the cost is replaced by localized text, and the scene's story
		// manager points an arrow at this button, 100 px above its center.
		if(LimitedScene.isLimitedTutorial(rootStage)) {
			TextObject textObject = new TextObject(rootStage, 128, 32);
			text1 = textObject;
			disposables.add(textObject);
			textObject.setFont(1);
			int[] text1PixelSize = textObject.setText(LocalizeHolder.INSTANCE.getText("roulette_text9", ""), 24f, 4, Color.BLACK, -1);
			text1PixelWidth = text1PixelSize[0];
			
			scene.farmScene.storyManager.addArrow(this);
			PositionUtil.setAnchor(scene.farmScene.storyManager.currentArrow, Align.center, 0, 100);
		} else {
			BitmapTextObject textObject1 = new BitmapTextObject(rootStage, 128, 32);
			text1 = textObject1;
			int[] text1PixelSize = textObject1.setText(Integer.toString(scene.model.getSingleRouletteCost()), 28, 4, Color.BLACK, -1);
			text1PixelWidth = text1PixelSize[0];
		}
		imageGroup.addActor(text1);
		float gap = 4;
		// Icon and text form one row with a 4 px gap. With a 28 px scaled ruby and text 40 px
		// wide, whose scaled actor width is also 40, the total is 72 and start is -36. The ruby
		// then centers at -22 and the text at 16, both 15 px below center.
		float totalWidth = ruby1.getWidth()*ruby1.getScaleX() + text1PixelWidth + gap;

		// center the ruby icon and the text together as one row
		float start = -totalWidth/2;
		PositionUtil.setCenter(ruby1, start+ruby1.getWidth()*ruby1.getScaleX()/2, -15);
		PositionUtil.setCenter(text1, start+ruby1.getWidth()*ruby1.getScaleX()+gap+text1.getWidth()*text1.getScaleX()/2, -15);
		
		TextObject text2 = new TextObject(rootStage, 128, 32);
		disposables.add(text2);
		text2.setFont(1);
		text2.setText(LocalizeHolder.INSTANCE.getText("w_spin", 1), 26f, 0, Color.BLACK, -1);
		imageGroup.addActor(text2);
		PositionUtil.setCenter(text2, 0, 15);
		
		final RouletteManager.EventType currentEvent = RouletteManager.getCurrentEvent(rootStage.gameData);
		if(currentEvent != RouletteManager.EventType.None) {
			final EventBalloon balloon = new EventBalloon(rootStage, currentEvent.getEventPointsByRunningSingle(), true);
			// Untouchable, so the balloon does not take taps over the button; it pulses from 0.9
			// to 0.99 and back, 0.5 s each way.
			balloon.setTouchable(Touchable.disabled);
			disposables.add(balloon);
			addActor(balloon);
			balloon.setScale(0.9f);
			PositionUtil.setAnchor(balloon, Align.bottom, 80, 65);
			balloon.setInnerScale(0.9f);
			balloon.updateStretchAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.9f*1.1f, 0.9f*1.1f, 0.5f, Interpolation.pow2), Actions.scaleTo(0.9f, 0.9f, 0.5f, Interpolation.pow2))));
			// remove the balloon once the event is over
			final RepeatAction observer = Actions.forever(null);
			Action action = Actions.run(new Runnable() {
				@Override
				public void run() {
					if(RouletteManager.getCurrentEvent(rootStage.gameData) == RouletteManager.EventType.None) {
						balloon.remove();
						removeAction(observer);
					}
				}});
			observer.setAction(Actions.delay(1.0f, action));
			addAction(observer);
		}
	}
	@Override
	public void onClick() {
		// Clicks are ignored while the scene reports an error or a spin is already running.
		if(scene.isError() || scene.isRouletteStarted()) {
			return;
		}
		int cost = scene.model.getSingleRouletteCost();
		if(rootStage.gameData.coreData.ruby < cost) {
			// The shortage dialog gets the missing amount: a cost of 300 with 120 ruby passes 180.
			ShortRubyDialog dialog = new ShortRubyDialog(rootStage, scene.farmScene, cost - rootStage.gameData.coreData.ruby);
			dialog.showScene(scene);
		} else {
			String str = LocalizeHolder.INSTANCE.getText("roulette_text3", "");
			if(LimitedScene.isLimitedTutorial(rootStage)) {
				str = LocalizeHolder.INSTANCE.getText("roulette_text11", "");
			}
			// Confirming in this dialog calls the callback given to the constructor.
			RouletteConfirmDialog dialog = new RouletteConfirmDialog(rootStage, "", str, new LimitedLotScene.RouletteCallback() {
				@Override
				public void onClick() {
					callback.onClick();
				}});
			dialog.showScene(scene);
			if(LimitedScene.isLimitedTutorial(rootStage)) {
				// In the tutorial, an invisible group sized to the OK button and scaled 0.8 gives
				// the story arrow a target 80 px above it. Being untouchable, the group leaves the
				// button's taps alone.
				Group onceTag = new Group();
				onceTag.setTouchable(Touchable.disabled);
				onceTag.setSize(dialog.okButton.getWidth()*dialog.okButton.getScaleX(), dialog.okButton.getHeight()*dialog.okButton.getScaleY());
				dialog.okButton.addActor(onceTag);
				PositionUtil.setCenter(onceTag, 0, 0);
				onceTag.setScale(0.8f);
				scene.farmScene.storyManager.addArrow(onceTag);
				PositionUtil.setAnchor(scene.farmScene.storyManager.currentArrow, Align.center, 0, 80);
			}
		}
	}
	@Override
	public void dispose() {
		// Releases the tutorial text, the spin label and the balloon, whichever were created.
		for(Disposable disposable:disposables) {
			disposable.dispose();
		}
	}
}
