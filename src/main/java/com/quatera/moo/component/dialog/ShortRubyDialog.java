/*
 * Tells the player they are short of rubies. It shows the shortfall next to a money icon and
 * repeats it on the button. A click always opens PurchaseScene on top, and once that scene
 * finishes closing, this dialog closes too. canPay is always true, so the price stays black and
 * the click never deducts anything here.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.PurchaseScene;

public class ShortRubyDialog extends ShortDialog {

	private final int shortCount;
	private final boolean canShowInboxButton;
	public ShortRubyDialog(RootStage rootStage, FarmScene farmScene, int shortCount) {
		this(rootStage, farmScene, shortCount, true);
	}

	public ShortRubyDialog(RootStage rootStage, FarmScene farmScene, int shortCount, boolean canShowInboxButton) {
		super(rootStage, farmScene, getTitleParam(), getContent(), getMap(rootStage.assetManager, shortCount));
		this.shortCount = shortCount;
		this.canShowInboxButton = canShowInboxButton;
	}

	private static String getTitleParam() {
		return LocalizeHolder.INSTANCE.getText("rb_text10", "");
	}

	/**
	 * A single entry, so the unordered ObjectMap does not affect the icon order.
	 */
	private static ObjectMap<TextureAtlas.AtlasRegion, Integer> getMap(AssetManager am, int rubyCount) {
		final ObjectMap<TextureAtlas.AtlasRegion, Integer> objectMap = new ObjectMap<>();
		TextureAtlas commonAtlas = am.get("image/common.txt");
		objectMap.put(commonAtlas.findRegion("common_icon_money2"), rubyCount);
		return objectMap;
	}

	@Override
	protected void init(Group window) {
		super.init(window);
		// The label shows the shortfall itself; there is no conversion into a price.
		setRubyText(Integer.toString(shortCount));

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
		// The anonymous subclass chains the close, so dismissing the purchase scene also dismisses
		// this dialog.
		new PurchaseScene(rootStage, farmScene, false, canShowInboxButton) {
			@Override
			public void onCloseAnimation() {
				super.onCloseAnimation();
				ShortRubyDialog.this.closeScene();
				ShortRubyDialog.this.closeSe = null;
			}
		}.showScene(this);
	}

	private static String getContent() {
		// The content area gets an empty string, so no message text is shown.
		return "";
	}

	@Override
	protected boolean canPay() {
		// Keeps the price label black; payment is handled entirely by PurchaseScene.
		return true;
	}
}
