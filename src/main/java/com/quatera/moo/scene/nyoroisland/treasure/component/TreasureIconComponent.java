/*
 * One clickable cell of the treasure grid: a fixed 182 by 186.5 box showing a treasure's image,
 * built with whether the player owns it, over a stretched background box that starts hidden. init
 * runs its body only once, guarded by inited. A click from the first pointer calls the subclass's
 * onClicked. setBgFillVisible has an effect only after init has built the background.
 */
package com.quatera.moo.scene.nyoroisland.treasure.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.IslandTreasureImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.IslandTreasure;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.IslandTreasureManager;

/*
 * 所持お宝のアイコン表示(+タッチ)するようなコンポーネント
 */
public abstract class TreasureIconComponent extends AbstractComponent {
	/**
	 * Public and static so TreasureIconList can size its empty filler cells to match real cells.
	 */
	static public float WIDTH = 91 * 2f;
	static public float HEIGHT = 186.5f;

	private final RootStage rootStage;
	protected final IslandTreasure islandTreasure;

	/**
	 * Makes a second init call a no-op and tells setBgFillVisible whether bgImage exists yet.
	 */
	private boolean inited = false;
	private AtlasImage bgImage;

	public TreasureIconComponent(RootStage rootStage, IslandTreasure islandTreasure) {
		this.rootStage = rootStage;
		this.islandTreasure = islandTreasure;
	}

	@Override
	public void init() {
		if (inited) {
			return;
		}

		setSize(WIDTH, HEIGHT);

		final TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
		bgImage = new AtlasImage(atlas.findRegion("collection_window_box"));
		// Stretches the box to fill the cell. For example, a region 100 wide gives an X scale of
		// 182/100 = 1.82, multiplied by any scale it already had.
		bgImage.setScaleX(bgImage.getScaleX() * getWidth() / bgImage.getWidth());
		bgImage.setScaleY(bgImage.getScaleY() * getHeight() / bgImage.getHeight());
		bgImage.setVisible(false);
		addActor(bgImage);
		PositionUtil.setCenter(bgImage, 0, 0);

		/* お宝画像 */
		final IslandTreasureImage treasureImage = new IslandTreasureImage(islandTreasure, rootStage.assetManager, IslandTreasureManager.hasIslandTreasure(rootStage.gameData, islandTreasure));
		treasureImage.setScale(1.3f / TextureAtlasConstants.ISLAND_TREASURE_SCALE);
		addActor(treasureImage);
		PositionUtil.setCenter(treasureImage, 0, 1);

		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Only the first pointer (index 0) selects a treasure; clicks from other touch
				// pointers are dropped.
				if (event.getPointer() > 0) {
					return;
				}
				onClicked();
			}
		});


		this.inited = true;
	}

	protected abstract void onClicked();

	public void setBgFillVisible(boolean visible) {
		// Before init, bgImage is null, so the call is ignored instead of failing.
		if (!inited) {
			return;
		}
		bgImage.setVisible(visible);
	}

}
