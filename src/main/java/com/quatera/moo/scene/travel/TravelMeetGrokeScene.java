/*
 * Shows a fixed encounter with the Groke boss: the team walks into a dialog, each member gets a
 * surprise mark, and once walking ends the boss speaks a random message. The GROKE_EVENT atlas is
 * loaded in the constructor and unloaded in dispose, so every boss image depends on it. Control
 * runs from init through walkIn's callback to onCharacterStop, then to Groke.showSpeech. Only
 * after the talk text finishes does the full-screen touchArea get its close listener, so tapping
 * anywhere cannot end the scene mid-speech.
 */
package com.quatera.moo.scene.travel;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.EmoObject;
import com.quatera.moo.component.IntimacyHeart;
import com.quatera.moo.component.TalkBalloon;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.scene.travel.layout.TravelCharacter;
import com.quatera.moo.scene.travel.layout.TravelDialog;
import com.quatera.moo.scene.travel.model.TravelCharacterModel;

class TravelMeetGrokeScene extends SceneObject {
	private final TravelDialog dialog;
	private final Actor touchArea = new Actor();
	final Groke groke;
	/**
	 * Ignores every touch pointer after the first, so a second finger cannot close the scene.
	 */
	private final ClickListener closeListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			if(event.getPointer() > 0) return;
			closeScene();
		}
	};

	public TravelMeetGrokeScene(RootStage rootStage, Array<TravelCharacterModel> team) {
		super(rootStage);
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.GROKE_EVENT);
		// Blocks until the atlas is ready, because the Groke built a few lines below reads its
		// boss region straight away.
		this.rootStage.assetManager.finishLoading();

		this.dialog = TravelDialog.createForMeetGroke(rootStage, team);
		this.autoDisposables.add(this.dialog);

		this.groke = new Groke();
	}

	@Override
	protected void init(Group parent) {
		parent.addActor(dialog);
		PositionUtil.setCenter(dialog, 0, 0);

		rootStage.assetManager.finishLoading();
		// Walks the team 300 units over 2.5 seconds, then starts the boss speech.
		dialog.walkIn(300, 2.5f, new Runnable() {
			@Override
			public void run() {
				onCharacterStop();
			}
		});

		groke.setScale(groke.getScaleX() * 0.8f);
		dialog.addActor(groke);
		PositionUtil.setAnchor(groke, Align.bottomRight, -170, 62);
		// The emotes fire 1.5 seconds in, while the team is still walking, so the surprise comes
		// before the speech.
		groke.addAction(Actions.delay(1.5f, Actions.run(new Runnable() {
			@Override
			public void run() {
				showEmo();
			}
		})));

		// Added after the Groke and sized to the scene, so it sits on top and catches taps across
		// the whole dialog once it has a listener.
		dialog.addActor(touchArea);
		touchArea.setSize(getWidth(), getHeight());
		PositionUtil.setCenter(touchArea, 0, 0);

		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		closeButton.se = null;
		dialog.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
	}

	public void showEmo() {
		// Each team member gets its own emote; it rises 50 units in 0.3 s, holds 1 s, then fades
		// in 0.3 s, about 1.6 s in all.
		for(TravelCharacter character : dialog.getTeamCharas()) {
			EmoObject emo = new EmoObject(this.rootStage, EmoObject.EmoType.EXCLAMATION);
			autoDisposables.add(emo);
			character.addActor(emo);
			emo.setScale(emo.getScaleX() * 0.7f);
			PositionUtil.setAnchor(emo, Align.center, 40, 90);
			emo.addAction(Actions.sequence(
					Actions.moveBy(0, 50, 0.3f, Interpolation.bounceOut),
					Actions.delay(1),
					Actions.fadeOut(0.3f, Interpolation.fade)
			));
		}

		// Played once, after the loop, however many team members there are.
		rootStage.seManager.play("se/surprise1.wav");
	}

	@Override
	protected void onBack() {
		closeScene();
	}

	@Override
	protected void dispose() {
		// Pairs with the load in the constructor.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.GROKE_EVENT);
	}

	void onCharacterStop() {
		groke.showSpeech();
	}

	private class Groke extends Group {
		final IntimacyHeart heart = new IntimacyHeart(rootStage);

		private final AtlasImage image;
		/**
		 * Touch is disabled so the boss never takes taps meant for the touchArea.
		 */
		Groke() {
			this.setSize(100, 200);
			this.setTouchable(Touchable.disabled);

			image = new AtlasImage(GrokeEventDataManager.getNormalBossAtlasRegion(rootStage));
			// Divides by the atlas scale constant so the boss is drawn at 0.83 of the group's own
			// scale, whatever the atlas resolution.
			image.setScale(getScaleX() * 0.83f / TextureAtlasConstants.GROKE_EVENT_BOSS_SCALE);
			addActor(image);
			PositionUtil.setAnchor(image, Align.bottom, 0, 0);

			autoDisposables.add(this.heart);
			// The heart starts hidden, and showSpeech keeps it hidden.
			this.heart.setVisible(false);
			this.heart.setScale(heart.getScaleX() * 0.5f);
			addActor(this.heart);
			PositionUtil.setAnchor(this.heart, Align.bottom, 0, 250);
		}

		public void showSpeech() {
			this.heart.setVisible(false);
			final TalkBalloon balloon = new TalkBalloon(rootStage);
			autoDisposables.add(balloon);
			addActor(balloon);
			balloon.setFlip(true);
			PositionUtil.setAnchor(balloon, Align.bottomRight, -30, 210);
			// The balloon opens first; title and message are fetched only after it has appeared,
			// and a random message is drawn each time.
			balloon.show(new Runnable() {
				@Override
				public void run() {
					String title = GrokeEventDataManager.getBossName(rootStage.gameData);
					String text = GrokeEventDataManager.getBossMessageAtRandom(rootStage.gameData);
					balloon.showTalkText(title, text, new Runnable() {
						@Override
						public void run() {
							touchArea.addListener(closeListener);
						}
					});
				}
			});
		}
	}
}
