/*
 * Builds a small reward window with a localized title and one of two bodies. With more than one
 * reward model it shows a single count text; otherwise it shows the first reward's icon and
 * number. A button opens an InfoScene over the farm and then closes this dialog and the two
 * SceneObjects found above it, all without animation. While isTutorial_2 is true, the close button
 * is hidden, back presses are ignored, and after 1.5 seconds the story manager points an arrow at
 * the main button. Each TextObject and BitmapTextObject created here is registered in
 * autoDisposables.
 */
package com.quatera.moo.scene.collection.component.reward;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.info.InfoScene;

class BonusDialog extends CommonWindow {
	/**
	 * Target width for the single-reward icon; the icon is scaled uniformly so its unscaled width
	 * maps to this value.
	 */
	private static final float ICON_WIDTH = 90.0f;
	private static final float ITEM_WIDTH = 150.0f;
	private static final float ITEM_HEIGHT = 100.0f;
	/**
	 * Rewards to present. Only their count and the first entry are read, so the single-reward
	 * layout needs at least one entry.
	 */
	private final Array<RewardItemModel> models;

	private final FarmScene farmScene;

	public BonusDialog(final RootStage rootStage, final Array<RewardItemModel> models, final FarmScene farmScene) {
		super(rootStage, true);
		this.models = models;
		this.farmScene = farmScene;
	}

	@Override
	protected void init(final Group contentLayer) {
		super.init(contentLayer);
		TextObject titleText = new TextObject(rootStage, 512, 32);
		autoDisposables.add(titleText);
		titleText.setFont(1);
		contentLayer.addActor(titleText);
		PositionUtil.setCenter(titleText, 0.0f, 100.0f);
		String str = LocalizeHolder.INSTANCE.getText("co_text4");
		titleText.setText(str, 34.0f, 0, Color.BLACK, -1);

		// Picks the layout by count: 2 or more models give the text summary, and 1 gives the icon
		// group, placed 15 units lower.
		if (models.size > 1) {
			final TextObject desGroup = getMultiBonusText();
			contentLayer.addActor(desGroup);
			PositionUtil.setCenter(desGroup, 0.0f, 0.0f);
		} else {
			final Group item = getSingleBonusGroup();
			contentLayer.addActor(item);
			PositionUtil.setCenter(item, 0.0f, -15.0f);
		}
		final CommonSmallButton btn = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				// Queues the InfoScene and shows the farm before the closes below, so the farm is
				// visible once the dialog chain is gone.
				final InfoScene scene = new InfoScene(rootStage, farmScene);
				scene.showQueue();
				farmScene.setVisible(true);

				// すべてのダイアログを閉じる
				final SceneObject collectionScene = getParentScene(BonusDialog.this);
				// Both ancestors are looked up before any closeScene call, because getParentScene
				// follows the parent links as they are now.
				final SceneObject collectionBookScene = getParentScene(collectionScene);

				// Animation is turned off on each scene before closing it, so all three disappear
				// at once instead of animating one after another.
				BonusDialog.this.useAnimation = false;
				BonusDialog.this.closeScene();
				collectionScene.useAnimation = false;
				collectionScene.closeScene();
				collectionBookScene.useAnimation = false;
				collectionBookScene.closeScene();
			}
		};
		contentLayer.addActor(btn);
		PositionUtil.setCenter(btn, 0.0f, -120.0f);
		// Builds the button face from a base icon at 0.75 scale and a localized label. The whole
		// button is then scaled to 0.65.
		final TextureAtlas atlas = rootStage.assetManager.get("image/common_1.txt");
		final AtlasImage base = new AtlasImage(atlas.findRegion("common_icon_base6"));
		btn.imageGroup.addActor(base);
		PositionUtil.setCenter(base, 0.0f, 0.0f);
		base.setScale(0.75f);
		TextObject label = new TextObject(rootStage, 256, 32);
		autoDisposables.add(label);
		label.setFont(1);
		str = LocalizeHolder.INSTANCE.getText("co_text6","");
		label.setText(str, 24.0f, 0, Color.BLACK, -1);
		btn.imageGroup.addActor(label);
		PositionUtil.setCenter(label, 0.0f, 0.0f);
		btn.setScale(0.65f);


		CloseButton close = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		close.setScale(0.375f);
		window.addActor(close);
		// Pins the close button to the window's top-right corner with a 5,5 offset.
		PositionUtil.setAnchor(close, Align.topRight, 5, 5);
		if (farmScene.isTutorial_2()) {
			close.setVisible(false);
		}

		// Waits 1.5 seconds before adding the tutorial arrow. It then re-centers currentArrow with
		// a 100-unit vertical offset relative to its parent.
		if(farmScene.isTutorial_2()) {
			// チュートリアル中はボタンに矢印を表示する
			addAction(Actions.sequence(Actions.delay(1.5f), Actions.run(
				new Runnable() {
					@Override
					public void run() {
						farmScene.storyManager.addArrow(btn);
						PositionUtil.setCenter(farmScene.storyManager.currentArrow, 0.0f, 100.0f);
					}
				})));
		}
	}

	/**
	 * Starts from the given scene's parent, not the scene itself, and climbs until an actor is a
	 * SceneObject. An ancestor of that type must exist; otherwise the walk reaches a null parent.
	 */
	private SceneObject getParentScene(final SceneObject scene) {
		Group parent = scene.getParent();
		while (!(parent instanceof SceneObject)) {
			parent = parent.getParent();
		}
		return (SceneObject) parent;
	}

	/**
	 * Lays out a 150x100 group with the first reward's icon centered 30 units above the middle and
	 * its number 40 units below.
	 */
	private Group getSingleBonusGroup() {
		final Group item = new Group();
		item.setSize(ITEM_WIDTH, ITEM_HEIGHT);

		final Actor iconImage = models.get(0).getIconImage(rootStage);
		// Worked example: an icon 180 units wide gets scale 90 / 180 = 0.5, and one 60 wide gets
		// 1.5.
		final float scale = ICON_WIDTH / iconImage.getWidth();
		iconImage.setScale(scale);
		item.addActor(iconImage);
		PositionUtil.setCenter(iconImage, 0, 30);

		BitmapTextObject to = new BitmapTextObject(rootStage, 128, 64);
		autoDisposables.add(to);
		to.setFont(2);
		// The number shown is the first model's collection.reward_number, drawn with bitmap font 2
		// at size 30.
		to.setText(Integer.toString(models.get(0).collection.reward_number), 30, 0, Color.BLACK, -1);
		item.addActor(to);
		PositionUtil.setCenter(to, 0, -40);

		return item;
	}

	private TextObject getMultiBonusText() {
		TextObject to = new TextObject(rootStage, 512, 64);
		autoDisposables.add(to);
		to.setFont(1);
		// The co_text8 text receives models.size as its argument; for example, 3 models pass 3.
		String str = LocalizeHolder.INSTANCE.getText("co_text8", models.size);
		to.setText(str, 34.0f, 0, Color.BLACK, -1);
		return to;
	}

	@Override
	protected void onBack() {
		if(!farmScene.isTutorial_2()) {
			super.onBack();
		}
	}
}
