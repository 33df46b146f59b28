/*
 * Shows the dialog for starting an adventure at a spot. It displays the spot's remaining time with
 * no payment next to the time left once the shell and ruby amounts in two Payment widgets are
 * applied, and offers a pay button. Both times are recomputed once a second, and also in the same
 * frame that either payment total changes. Paying checks the player's shell and then ruby balance
 * and opens a shortage dialog on the first shortfall. Otherwise it closes this dialog, commits the
 * payment on the spot model and sends the character walking to the spot. An info button toggles a
 * localized balloon on a full-window overlay that also hides it when tapped.
 */
package com.quatera.moo.scene.adventure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonInformationBalloon;
import com.quatera.moo.component.CommonInformationButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.component.dialog.IconNumDialog;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.adventure.layout.Payment;
import com.quatera.moo.scene.adventure.layout.RestTime;
import com.quatera.moo.scene.adventure.layout.Spot;
import com.quatera.moo.scene.adventure.logic.SpotState;

/**
 * The title and sentence come from the spot's adventure in the session language, and the two
 * Payment widgets are built from the spot model's shell and ruby objects, the same objects pay()
 * later checks against the player's balances.
 */
public class AdventurePayDialog extends CommonMessageDialog {
	private final AdventureScene scene;
	private final Spot spot;
	/**
	 * Covers the whole window and holds the information balloon; its touchable flag also serves as
	 * the shown/hidden state.
	 */
	private final Group informationBalloonLayer = new Group();

	/**
	 * restTime shows the countdown with no payment, while paidTime shows the countdown after the
	 * entered payment.
	 */
	private final RestTime restTime;
	private final RestTime paidTime;
	private final Payment shellPayment;
	private final Payment rubyPayment;
	private final CommonSmallButton button;
	private CommonInformationBalloon informationBalloon;
	private CloseButton closeButton;

	public AdventurePayDialog(final RootStage rootStage, final AdventureScene scene, final Spot spot) {
		super(rootStage, spot.model.adventure.getStartTitle(rootStage.gameData.sessionData.lang),
				spot.model.adventure.getStartSentence(rootStage.gameData.sessionData.lang));
		this.scene = scene;
		this.spot = spot;
		this.restTime = new RestTime(rootStage);
		autoDisposables.add(restTime);
		this.paidTime = new RestTime(rootStage);
		autoDisposables.add(paidTime);
		this.shellPayment = new Payment(rootStage, spot.model.shell);
		this.rubyPayment = new Payment(rootStage, spot.model.ruby);
		this.button = new PayButton();
		openSe = "se/get.wav";
	}

	/**
	 * Lays out a time row at y -30 (label, rest time, second label, paid time) and a payment row
	 * at y -120 (shell, ruby, pay button), all relative to the window centre, then starts two
	 * refresh loops.
	 */
	@Override
	protected void init(final Group root) {
		super.init(root);

		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		TextObject label = new TextObject(rootStage, 128, 32);
		autoDisposables.add(label);
		window.addActor(label);
		label.setFont(1);
		label.setText(LocalizeHolder.INSTANCE.getText("adventure_text1", ""), 27, 8, -1);
		label.setColor(RestTime.TIME_COLOR);
		PositionUtil.setAnchor(label, Align.center, -155, -30);

		window.addActor(restTime);
		PositionUtil.setAnchor(restTime, Align.center, -20, -30);

		TextObject label2 = new TextObject(rootStage, 32, 32);
		autoDisposables.add(label2);
		window.addActor(label2);
		String text = LocalizeHolder.INSTANCE.getText("adventure_text4", "");
		label2.setFont(1);
		label2.setText(text, 27, 0, -1);
		label2.setColor(RestTime.TIME_COLOR);
		PositionUtil.setAnchor(label2, Align.center, 60, -30);

		window.addActor(paidTime);
		PositionUtil.setAnchor(paidTime, Align.center, 140, -30);

		window.addActor(shellPayment);
		autoDisposables.add(shellPayment);
		PositionUtil.setAnchor(shellPayment, Align.center, -183, -120);

		shellPayment.icon.updateAtlasRegion(commonAtlas.findRegion("common_icon_money1"));
		// Icons are shrunk to 45% of their scale and pinned 10 units in from the left edge of
		// their payment widget.
		shellPayment.icon.setScale(shellPayment.icon.getScaleX() * 0.45f);
		PositionUtil.setAnchor(shellPayment.icon, Align.left, 10, 0);

		window.addActor(rubyPayment);
		autoDisposables.add(rubyPayment);
		PositionUtil.setAnchor(rubyPayment, Align.center, 53, -120);

		rubyPayment.icon.updateAtlasRegion(commonAtlas.findRegion("common_icon_money2"));
		rubyPayment.icon.setScale(rubyPayment.icon.getScaleX() * 0.45f);
		PositionUtil.setAnchor(rubyPayment.icon, Align.left, 10, 0);

		button.setScale(button.getScaleX() * 0.62f);
		autoDisposables.add(button);
		window.addActor(button);
		PositionUtil.setAnchor(button, Align.center, 235, -120);

		// Added after the other children so it draws over them; it starts untouchable so it blocks
		// no input until the balloon is shown.
		window.addActor(informationBalloonLayer);
		informationBalloonLayer.setSize(window.getWidth(), window.getHeight());
		PositionUtil.setCenter(informationBalloonLayer, 0, 0);
		informationBalloonLayer.setTouchable(Touchable.disabled);
		informationBalloonLayer.addListener(new ActorGestureListener() {
			@Override
			public void tap(final InputEvent event, final float x, final float y, final int count, final int button) {
				hideAdventureInformation();
			}
		});
		CommonInformationButton infoButton = new CommonInformationButton(rootStage) {
			@Override
			public void onClick() {
				if (isShowingAdventureInformation()) {
					hideAdventureInformation();
				} else {
					showAdventureInfomation();
				}
			}
		};
		window.addActor(infoButton);
		infoButton.setScale(infoButton.getScaleX() * 0.44f);
		PositionUtil.setAnchor(infoButton, Align.topRight, -100, -280);

		closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		// A null sound effect keeps the close button silent.
		closeButton.se = null;
		window.addActor(closeButton);
		autoDisposables.add(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);

		// Refreshes once now so the first frame shows real values instead of waiting for the
		// one-second timer.
		refresh();
		// Runs once a second so the displayed countdowns keep advancing.
		addAction(Actions.forever(Actions.delay(1, Actions.run(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		}))));
		// Runs every frame and refreshes only when a payment total differs from the last seen one.
		// For example, if the shell total goes from 0 to 3, the times and button update in that
		// frame instead of up to a second later.
		addAction(Actions.forever(Actions.run(new Runnable() {
			private int shell;
			private int ruby;

			@Override
			public void run() {
				if (shell != shellPayment.model.getTotal() || ruby != rubyPayment.model.getTotal()) {
					shell = shellPayment.model.getTotal();
					ruby = rubyPayment.model.getTotal();
					refresh();
				}
			}
		})));
	}

	private void refresh() {
		// One timestamp feeds both getRestTime calls so the two displayed times are comparable.
		long time = System.currentTimeMillis();
		long restTime = spot.model.getRestTime(time, 0, 0);
		this.restTime.refresh(restTime);
		int shell = shellPayment.model.getTotal();
		int ruby = rubyPayment.model.getTotal();
		long paidTime = spot.model.getRestTime(time, shell, ruby);
		// If the spot is at or before READY and the payment changes nothing (for example both
		// totals are 0), the paid time shows a placeholder rather than repeating the rest time.
		if (spot.model.getState().value <= SpotState.READY.value && restTime == paidTime) {
			this.paidTime.showPlaceholder();
		} else {
			this.paidTime.refresh(paidTime);
		}
		// Paying is possible only when at least one currency amount is positive.
		button.setEnabled(shell + ruby > 0);
	}

	/**
	 * The body text is wrapped at width 630, anchored 110 units below the window top, and fades in
	 * from fully transparent over 0.3 seconds.
	 */
	@Override
	protected void showContent(final String textStr) {
		content = new TextObject(rootStage, 1024, 256);
		content.setFont(1);
		content.setText(textStr, 27, 1, Color.BLACK, 630);
		autoDisposables.add(content);
		content.getColor().a = 0;
		window.addActor(content);
		PositionUtil.setAnchor(content, Align.top, 0, -110);
		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	/**
	 * Visibility is read from the overlay's touchability, which show and hide set together with
	 * the balloon's visibility.
	 */
	boolean isShowingAdventureInformation() {
		return informationBalloonLayer.getTouchable() == Touchable.enabled;
	}

	/**
	 * The balloon is created on first use and reused afterwards. The overlay is raised above the
	 * content, and the close button above the overlay so it stays clickable.
	 */
	void showAdventureInfomation() {
		if (informationBalloon == null) {
			informationBalloon = new CommonInformationBalloon(rootStage, LocalizeHolder.INSTANCE.getText("info_text7"), 19);
			// Taps fall through the untouchable balloon to the overlay, whose tap listener hides
			// it.
			informationBalloon.setTouchable(Touchable.disabled);
			informationBalloonLayer.addActor(informationBalloon);
			autoDisposables.add(informationBalloon);
			PositionUtil.setCenter(informationBalloon, 0, 20);
		}
		informationBalloonLayer.toFront();
		closeButton.toFront();

		informationBalloonLayer.setTouchable(Touchable.enabled);
		informationBalloon.setVisible(true);
	}

	void hideAdventureInformation() {
		informationBalloonLayer.setTouchable(Touchable.disabled);
		// The balloon does not exist until it has been shown once.
		if (informationBalloon != null) {
			informationBalloon.setVisible(false);
		}
	}

	/**
	 * Shell is checked before ruby, and the first shortfall opens its dialog above this one with a
	 * failure sound, then returns without paying. Example: a spot needing 50 shell with 30 in hand
	 * shows the shell icon with 20.
	 */
	private void pay() {
		if (spot.model.shell.getTotal() > rootStage.gameData.coreData.shell) {
			int diff = spot.model.shell.getTotal() - rootStage.gameData.coreData.shell;
			String title = LocalizeHolder.INSTANCE.getText("sh_text11", "");
			String sentence = LocalizeHolder.INSTANCE.getText("sh_text12", "");
			ObjectMap<TextureAtlas.AtlasRegion, Integer> iconMap = new ObjectMap<>();
			TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
			iconMap.put(atlas.findRegion("common_icon_money1"), diff);
			IconNumDialog iconNumDialog = new IconNumDialog(rootStage, title, sentence, iconMap) {
				@Override
				protected void showIcons() {
					super.showIcons();
					// Takes the window's last child as the icon group just added by
					// super.showIcons and recentres it 50 units below centre.
					Actor icons = window.getChildren().items[window.getChildren().size - 1];
					PositionUtil.setCenter(icons, 0, -50);
				}
			};
			iconNumDialog.openSe = "se/failed.wav";
			iconNumDialog.showScene(this);
			return;
		}
		if (spot.model.ruby.getTotal() > rootStage.gameData.coreData.ruby) {
			int diff = spot.model.ruby.getTotal() - rootStage.gameData.coreData.ruby;
			ShortRubyDialog shortRubyDialog = new ShortRubyDialog(rootStage, scene.farmScene, diff, false);
			shortRubyDialog.openSe = "se/failed.wav";
			shortRubyDialog.showScene(this);
			return;
		}
		// The dialog closes without animation before the payment is committed. The character's
		// smile and throwIn run only after walkToSpot calls back on arrival.
		useAnimation = false;
		closeScene();
		spot.model.pay();
		spot.balloon.countDown.prepareAnimate();

		scene.touchArea.setVisible(true);
		scene.layer.moomin.walkToSpot(spot, new Runnable() {
			@Override
			public void run() {
				scene.layer.moomin.smile();
				scene.layer.moomin.throwIn(spot);
			}
		});
	}

	/**
	 * Before its images are added in init, the pay button's sound effect is replaced with an empty
	 * string.
	 */
	private class PayButton extends CommonSmallButton {
		public PayButton() {
			super(AdventurePayDialog.this.rootStage);
			se = "";
		}

		@Override
		public void init() {
			super.init();
			// The touch area is shifted 10 units right of the button image.
			touchArea.moveBy(10, 0);

			TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			AtlasImage base = new AtlasImage(commonAtlas.findRegion("common_icon_base1")) {
				@Override
				public void draw(final Batch batch, final float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
					super.draw(batch, parentAlpha);
				}
			};
			AdventurePayDialog.this.button.imageGroup.addActor(base);
			PositionUtil.setCenter(base, 0, 2);

			TextObject label = new TextObject(rootStage, 128, 32);
			AdventurePayDialog.this.autoDisposables.add(label);
			AdventurePayDialog.this.button.imageGroup.addActor(label);
			label.setFont(1);
			label.setText(LocalizeHolder.INSTANCE.getText("adventure_text5", ""), 24.8f, 0, -1);
			label.setColor(Color.BLACK);
			// Dividing by 0.62 cancels the 0.62 scale applied to the button in init, so 0.62 × (1
			// / 0.62) = 1 and the text keeps its nominal size.
			label.setScale(label.getScaleX() / 0.62f);
			PositionUtil.setCenter(label, 0, 0);

			// Added last so the grey overlay draws above the base icon and the label.
			imageGroup.addActor(white);
			white.updateAtlasRegion(commonAtlas.findRegion("common_button_halfsquare1"));
			// Drawn at 64% alpha and 1% larger than its region so it fully covers the button face.
			white.setColor(0.8f, 0.8f, 0.8f, 0.64f);
			white.setScale(white.getScaleX() * 1.01f);
			PositionUtil.setCenter(white, 0, 0);
		}

		// Grey overlay shown while the button is disabled
		private final AtlasImage white = new AtlasImage(0, 0) {
			@Override
			public void draw(final Batch batch, final float parentAlpha) {
				// Resetting the shader to null afterwards returns the batch to its default shader
				// for the actors drawn next.
				batch.setShader(ShaderProgramHolder.getSingleColorShader());
				super.draw(batch, parentAlpha);
				batch.setShader(null);
			}
		};

		@Override
		public void onClick() {
			pay();
		}

		/**
		 * The grey overlay is visible exactly while the button is disabled.
		 */
		@Override
		public void setEnabled(final boolean isEnabled) {
			super.setEnabled(isEnabled);
			white.setVisible(!isEnabled);
		}
	}
}
