/*
 * Plays a meeting with a character found while travelling: the team walks in, the met character's
 * intimacy heart fills, then the character speaks. Control goes from init through walkIn's
 * callback to onCharacterStop, then EncounteredChara.showHeart, then showSpeech once the heart
 * effect ends. A new character gets a surprise mark first. A complete meeting adds a dimming layer
 * and a bigger heart, and has no close button; back is ignored too. The only way out is the
 * full-screen touchArea, which gets its close listener after the speech text ends.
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
import com.badlogic.gdx.utils.IntArray;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.EmoObject;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.IntimacyHeart;
import com.quatera.moo.component.TalkBalloon;
import com.quatera.moo.entity.staticdata.AnimationCharaHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.travel.layout.TravelDialog;
import com.quatera.moo.scene.travel.model.TravelMeetModel;

class TravelMeetScene extends SceneObject {
	private static final int STANDING = 6;
	private final TravelDialog dialog;
	private final Actor touchArea = new Actor();
	private final TravelMeetModel model;
	private final EncounteredChara encountered;
	/**
	 * Only the first touch pointer closes the scene; extra fingers are ignored.
	 */
	private final ClickListener closeListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			if(event.getPointer() > 0) return;
			closeScene();
		}
	};

	public TravelMeetScene(RootStage rootStage, TravelMeetModel model) {
		super(rootStage);
		this.model = model;
		this.dialog = new TravelDialog(rootStage, model.explore, model.team);
		this.autoDisposables.add(this.dialog);

		this.encountered = new EncounteredChara();
	}

	@Override
	protected void init(Group parent) {
		parent.addActor(dialog);
		PositionUtil.setCenter(dialog, 0, 0);

		// Makes sure queued assets, such as the character animation, are loaded before the walk
		// and the effects start.
		rootStage.assetManager.finishLoading();
		dialog.walkIn(300, 2.5f, new Runnable() {
			@Override
			public void run() {
				onCharacterStop();
			}
		});

		encountered.setScale(encountered.getScaleX() * 0.8f);
		dialog.addActor(this.encountered);
		PositionUtil.setAnchor(this.encountered, Align.bottomRight, -170, 62);
		// Only a character met for the first time gets the exclamation, 1 second in.
		if(model.isNew()) {
			this.encountered.addAction(Actions.delay(1, Actions.run(new Runnable() {
				@Override
				public void run() {
					encountered.showEmo();
				}
			})));
		}

		dialog.addActor(touchArea);
		touchArea.setSize(getWidth(), getHeight());
		PositionUtil.setCenter(touchArea, 0, 0);

		// A complete meeting gets no close button, so it must be closed with a tap after the
		// speech.
		if(!model.isComplete()) {
			CloseButton closeButton = new CloseButton(rootStage) {
				@Override
				public void onClick() {
					closeScene();
				}
			};
			closeButton.setScale(closeButton.getScaleX() * 0.79f);

			dialog.addActor(closeButton);
			PositionUtil.setAnchor(closeButton, Align.topRight, 15, 15);
		}
	}

	@Override
	protected void onBack() {
		// When complete, back does nothing, which matches the missing close button.
		if(this.model.isComplete()) return;
		super.onBack();
	}

	private void onCharacterStop() {
		// The dim layer is inserted before the heart effect starts, so it is in place for the
		// whole effect.
		if(model.isComplete()) {
			onStartCompleteEffect();
		}
		encountered.showHeart();
	}

	private void onStartCompleteEffect() {
		FillRectObject fill = new FillRectObject(0, 0, 0, 0.2f);
		fill.setSize(getWidth(),getHeight());
		// The fill is a child of the dialog, so dividing by the dialog's scale makes it
		// scene-sized; with a dialog scale of 0.5 the fill is scaled by 2.
		fill.setScale(1 / dialog.getScaleX());
		// Placing it just before the encountered character keeps the character and heart drawn
		// above the dimming.
		encountered.getParent().addActorBefore(encountered, fill);
		PositionUtil.setCenter(fill, 0, 0);

		// Scales the heart by 1.2 on top of its earlier 0.5, giving 0.6 of its initial scale.
		encountered.heart.setScale(encountered.heart.getScaleX() * 1.2f);
	}

	@Override
	protected void dispose() {
	}

	private class EncounteredChara extends Group {
		private final IntimacyHeart heart = new IntimacyHeart(rootStage, model.reward.meet);
		private final CharaImage image;

		private EncounteredChara() {
			this.setSize(100, 200);
			this.setTouchable(Touchable.disabled);

			// If no animation exists for this id and pose, the image stays null and only the heart
			// and balloon are shown.
			if(AnimationCharaHolder.INSTANCE.findAnimation(model.reward.meet.id, STANDING) == null) {
				this.image = null;
			} else {
				this.image = new CharaImage(rootStage.assetManager, model.reward.meet, STANDING);
				this.image.setScale(getScaleX() * 0.83f);
				addActor(this.image);
				PositionUtil.setAnchor(this.image, Align.bottom, 0, 0);
			}

			autoDisposables.add(this.heart);
			this.heart.setVisible(false);
			this.heart.setScale(heart.getScaleX() * 0.5f);
			addActor(this.heart);
			PositionUtil.setAnchor(this.heart, Align.bottom, 0, 250);
		}

		private void showHeart() {
			this.heart.setVisible(true);
			// Event characters pass both the normal and the event progress amounts, so the heart
			// can show both; other characters pass only the normal amount.
			if(model.isEventChara()) {
				IntArray amount = IntArray.with(model.reward.progressAmount, model.reward.progressAmountEvent);

				this.heart.startEventEffect(amount, new Runnable() {
					@Override
					public void run() {
						showSpeech();
					}
				});
			} else {
				this.heart.startEffect(model.reward.progressAmount, new Runnable() {
					@Override
					public void run() {
						showSpeech();
					}
				});
			}
		}

		private void showSpeech() {
			// Hides the heart so the balloon takes its place above the character.
			this.heart.setVisible(false);
			final TalkBalloon balloon = new TalkBalloon(rootStage);
			autoDisposables.add(balloon);
			addActor(balloon);
			balloon.setFlip(true);
			PositionUtil.setAnchor(balloon, Align.bottomRight, -30, 210);
			balloon.show(new Runnable() {
				@Override
				public void run() {
					// The name is given in the session language; the speech text comes from the
					// model.
					String title = model.reward.meet.getName(rootStage.gameData.sessionData.lang);
					String text = model.getSpeechText();
					balloon.showTalkText(title, text, new Runnable() {
						@Override
						public void run() {
							touchArea.addListener(closeListener);
						}
					});
				}
			});
		}

		private void showEmo() {
			EmoObject emo = new EmoObject(rootStage, EmoObject.EmoType.EXCLAMATION);
			autoDisposables.add(emo);
			addActor(emo);
			emo.setScale(emo.getScaleX() * 0.7f);
			PositionUtil.setAnchor(emo, Align.center, 40, 90);
			emo.addAction(Actions.sequence(
					Actions.moveBy(0, 50, 0.3f, Interpolation.bounceOut),
					Actions.delay(1),
					Actions.fadeOut(0.3f, Interpolation.fade)
				));
			// Unlike the Groke scene, one sound plays per single emote, since only the met
			// character shows it.
			rootStage.seManager.play("se/surprise1.wav");
		}
	}
}
