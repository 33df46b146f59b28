/*
 * Shows a shortage dialog: IconNumDialog draws the missing amounts, and this class adds an
 * enlarged purchase button that holds a base image, a money icon and a price label. Subclasses
 * supply canPay and the click behaviour. A forever action re-reads canPay on each tick and colours
 * the price black or red. The main status bar's visibility is recorded at construction, forced on
 * once the show animation completes, and restored to the recorded value on close. setRubyText
 * needs the icon that init creates, so it must run after init.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TextRenderer;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;

public abstract class ShortDialog extends IconNumDialog {

	/**
	 * Red tint given to the price label whenever canPay is false.
	 */
	private static final Color SHORT_COLOR = new Color(0.75294117f, 0.14901961f, 0.14117647f, 1);
	protected final FarmScene farmScene;
	private AtlasImage icon;
	private final boolean statusVisiblity;
	protected final BitmapTextObject rubyText;

	public final CommonButton button;

	public ShortDialog(RootStage rootStage, FarmScene farmScene, String titleParam, String content, ObjectMap<TextureAtlas.AtlasRegion, Integer> iconMap) {
		super(rootStage, getTitle(titleParam), content, iconMap);
		this.farmScene = farmScene;
		// Captured before onShowAnimationComplete forces the bar visible, so onCloseAnimation can
		// put back the state the scene had before this dialog.
		statusVisiblity = farmScene.mainStatus.isVisible();

		// Built in the constructor because the field is final. It is registered in autoDisposables
		// so it is released with the dialog.
		rubyText = new BitmapTextObject(rootStage, 128, 32);
		rubyText.setFont(2);
		autoDisposables.add(rubyText);

		// Forwards to the overridable onClick, so each subclass decides what pressing the button
		// does.
		button = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				ShortDialog.this.onClick();
			}
		};
	}

	/**
	 * Static because it is evaluated inside the super(...) call, before any instance field exists;
	 * titleParam fills the localized template.
	 */
	private static String getTitle(String titleParam) {
		return LocalizeHolder.INSTANCE.getText("rb_text7", titleParam);
	}

	@Override
	protected void init(Group window) {
		super.init(window);
		window.addActor(button);
		// A mini window lifts the button 50 pixels, from y -180 to -130.
		PositionUtil.setCenter(button, 0,   -180 + (isMiniWindow ? 50 : 0));
		button.setScale(button.getScaleX() * 1.35f);
		button.image.setScaleY(button.image.getScaleY() * 1.2f);
		button.shadow.setScaleY(button.shadow.getScaleY() * 1.2f);
		// The touch area grows more than the image (1.6 against 1.2 vertically), so taps just
		// outside the drawn button still count.
		button.touchArea.setScaleY(button.touchArea.getScaleY() * 1.6f);
		button.touchArea.setScaleX(button.touchArea.getScaleX() * 1.2f);
		// Scaling moves the children, so the image is recentred and the shadow is placed at a 7,
		// -7 offset behind it.
		PositionUtil.setCenter(button.image, 0, 0);
		PositionUtil.setCenter(button.shadow, 7, -7);

		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

		final AtlasImage background = new AtlasImage(commonAtlas.findRegion("common_icon_base6")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn before super.draw so the base image covers it.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3.0f, -2f);
				super.draw(batch, parentAlpha);
			}
		};
		button.imageGroup.addActor(background);
		PositionUtil.setCenter(background, 0, 4);

		icon = new AtlasImage(commonAtlas.findRegion("common_icon_money2"));
		button.imageGroup.addActor(icon);
		icon.setScale(icon.getScaleX() * 0.55f);
		PositionUtil.setCenter(icon, -30, 22);

		rubyText.setScale(1.5f);
		button.imageGroup.addActor(rubyText);
		PositionUtil.setCenter(rubyText, 55, 20);
		// The colour is set here as well so the first frame is already red when the player cannot
		// pay, before the forever action first runs.
		if (!canPay()) {
			rubyText.setColor(SHORT_COLOR);
		}
		// Runs on every act tick, so the price colour follows balance changes while the dialog
		// stays open, for example after buying currency in a scene shown on top. The equals checks
		// avoid calling setColor when the colour is already right.
		rubyText.addAction(Actions.forever(Actions.run(new Runnable() {
			@Override
			public void run() {
				if (canPay()) {
					if (rubyText.getColor().equals(Color.BLACK)) {
					}
					else rubyText.setColor(Color.BLACK);
				} else {
					if (rubyText.getColor().equals(SHORT_COLOR)) {
					} else rubyText.setColor(SHORT_COLOR);
				}
			}
		})));
	}

	@Override
	protected void showContent(String contentString) {
		// Replaces the parent's content with top-aligned text that starts fully transparent and
		// fades in over 0.3 seconds.
		content = new TextObject(rootStage, 512, 64);
		content.setFont(1);
		content.setText(contentString, 20, TextRenderer.ALIGN_TOP, Color.BLACK, -1);
		autoDisposables.add(content);

		content.getColor().a = 0.0f;

		window.addActor(content);

		// In a mini window the offset becomes -90, which puts the text 20 pixels higher under the
		// top anchor.
		PositionUtil.setAnchor(content, Align.top, 0, -110 + (isMiniWindow ? 20 : 0));
		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	@Override
	public void dispose() {
		// Stops the forever action before the parent disposes, so the canPay check no longer runs
		// on a disposed dialog.
		rubyText.clearActions();
		super.dispose();
	}

	@Override
	public void onShowAnimationComplete() {
		farmScene.mainStatus.setVisible(true);
	}

	@Override
	public void onCloseAnimation() {
		farmScene.mainStatus.setVisible(statusVisiblity);
	}

	/**
	 * Default action only closes the dialog; the paying subclasses override it.
	 */
	protected void onClick() {
		closeScene();
	}

	/**
	 * Called on every act tick by the colour action, so it is evaluated repeatedly rather than
	 * once.
	 */
	protected abstract boolean canPay();

	/**
	 * Centres icon and price as one pair. With a text width of 60 and an icon width of 40, x =
	 * -50: the icon centre lands at -30 and the text centre at -10 + 30 = 20, so the pair spans
	 * -50 to 50. The text width is the first element setText returns, multiplied by the label's
	 * scale.
	 */
	protected void setRubyText(String ruby) {
		final BitmapTextObject bitmapTextObject = rubyText;
		final float len = bitmapTextObject.setText(ruby, 30, 0, Color.BLACK, -1)[0] * bitmapTextObject.getScaleX();
		final float iconWidth = icon.getWidth() * icon.getScaleX();
		final float x = -((len + iconWidth) / 2);
		PositionUtil.setAnchor(icon, Align.center, x + iconWidth / 2, 22);
		PositionUtil.setAnchor(bitmapTextObject, Align.center, (x + iconWidth) + len / 2, 25);
	}
}
