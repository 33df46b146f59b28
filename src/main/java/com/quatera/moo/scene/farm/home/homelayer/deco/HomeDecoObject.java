package com.quatera.moo.scene.farm.home.homelayer.deco;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.component.home.HomeEffect3Interface;
import com.quatera.moo.component.home.HomeEffect4Interface;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.entity.staticdata.AnimationLink2;
import com.quatera.moo.entity.staticdata.AnimationLink2Holder;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.social2.view.home.ViewHomeDecoObject;
import com.quatera.moo.scene.social2.view.home.ViewHomeScene;

/**
 * Display object of one placed home item: the item image, and for a table (tab 2) the items put on
 * it (one big child, or up to nine small children on a 3 by 3 grid). Tapping plays the item's tap
 * effect (effect 3, or effect 4 with one of the home characters).
 */
public class HomeDecoObject extends Group {
	public final Home home;
	public final HomeTileData homeTileData;
	protected final RootStage rootStage;
	protected final HomeScene homeScene;
	public final HomeDecoImage image;
	private final Group childLayer = new Group();
	private final Array<HomeDecoImage> childImages = new Array<>();
	private boolean flip;

	public static HomeDecoObject createHomeDecoObject(RootStage rootStage, HomeScene homeScene, HomeTileData tile) {
		return new HomeDecoObject(rootStage, homeScene, tile, HomeDecoImage.createHomeDecoImage(rootStage.assetManager, tile.id));
	}

	public static HomeDecoObject createViewHomeDecoObject(RootStage rootStage, ViewHomeScene homeScene, HomeTileData tile) {
		return new ViewHomeDecoObject(rootStage, homeScene, tile, HomeDecoImage.createHomeDecoImage(rootStage.assetManager, tile.id));
	}

	public HomeDecoObject(RootStage rootStage, HomeScene homeScene, HomeTileData homeTileData, HomeDecoImage set) {
		this.rootStage = rootStage;
		this.homeScene = homeScene;
		this.homeTileData = homeTileData;
		this.image = set;
		this.home = set.home;
		addActor(set);
		addActor(childLayer);
		setSize(set.getWidth() * set.getScaleX(), set.getHeight() * set.getScaleY());
		setTransform(true);

		// Only the player's own home plays tap effects. A visited home passes null.
		if (homeScene != null) {
			addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					onTap();
				}
			});
		}
	}

	public void setFlip(boolean flip) {
		this.flip = flip;
		image.setFlip(flip);
	}

	public boolean isFlip() {
		return flip;
	}

	/**
	 * Rebuilds the images of the items put on a table from the tile's child slots.
	 */
	public void refresh() {
		childLayer.clearChildren();
		childImages.clear();
		if (home == null || home.tab_number != Home.TAB_TYPE_TABLE) {
			return;
		}
		final float w = getWidth();
		final float h = getHeight();
		// The table top is taken as the middle band of the image.
		final float topY = h * 0.55f;
		if (homeTileData.child_big_id > 0) {
			final HomeDecoImage big = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, homeTileData.child_big_id);
			big.setFlip(homeTileData.child_big_flip);
			big.setPosition(w / 2f - big.getWidth() * big.getScaleX() / 2f, topY);
			childLayer.addActor(big);
			childImages.add(big);
			return;
		}
		// Slot i sits on a 3 by 3 diamond over the table top. Back rows are added first so front
		// items draw over them.
		for (int depth = 0; depth <= 4; depth++) {
			for (int i = 0; i < homeTileData.child_small_id.length; i++) {
				final int id = homeTileData.child_small_id[i];
				if (id <= 0 || i % 3 + i / 3 != depth) {
					continue;
				}
				final HomeDecoImage small = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, id);
				small.setFlip(homeTileData.child_small_flip[i]);
				final float[] pos = getSmallSlotPosition(i);
				small.setPosition(pos[0] - small.getWidth() * small.getScaleX() / 2f, pos[1]);
				childLayer.addActor(small);
				childImages.add(small);
			}
		}
	}

	/**
	 * Centre-bottom of small slot i (0 to 8) in this object's coordinates.
	 */
	public float[] getSmallSlotPosition(int i) {
		final int col = i % 3;
		final int row = i / 3;
		final float w = getWidth();
		final float h = getHeight();
		final float cx = w / 2f + (col - row) * w / 8f;
		final float cy = h * 0.55f + (2 - col - row) * h / 16f;
		return new float[]{cx, cy};
	}

	/**
	 * Plays the tap effect. A visited home, a running story or the layout modes do not react.
	 */
	protected void onTap() {
		if (homeScene == null || home == null) {
			return;
		}
		if (homeScene.homeLayer.onDecoTapped(this)) {
			return;
		}
		if (homeScene.storyManager.isActive()) {
			return;
		}
		if (image instanceof HomeEffect3Interface) {
			final HomeEffect3Interface effect = (HomeEffect3Interface) image;
			if (effect.getState() != 0) {
				return;
			}
			effect.setState(1, new Runnable() {
				@Override
				public void run() {
				}
			});
		} else if (image instanceof HomeEffect4Interface) {
			final HomeEffect4Interface effect = (HomeEffect4Interface) image;
			if (effect.getState() != 0) {
				return;
			}
			final Array<AnimationLink2> links = AnimationLink2Holder.INSTANCE.getCharas(home.id);
			if (links.size == 0) {
				return;
			}
			final AnimationLink2 link = links.get(MathUtils.random(links.size - 1));
			// The character acting inside the item is hidden from the room while it plays.
			final HomeCharaObject acting = homeScene.homeLayer.findChara(link.chara_id);
			if (acting != null) {
				acting.setVisible(false);
			}
			effect.setState(1, link, new Runnable() {
				@Override
				public void run() {
					if (acting != null) {
						acting.setVisible(true);
					}
				}
			});
		}
	}
}
