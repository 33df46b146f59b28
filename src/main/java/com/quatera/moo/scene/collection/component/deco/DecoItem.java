/*
 * Renders one decoration cell. The cell has a checkerboard background, a top bar scaled to the box
 * width, a star that is blue when purchased and a silhouette otherwise, and the decoration image
 * fitted into the space under the bar. Colour, a "-" overlay and tap handling depend on the
 * model's status. The constructor only fixes the 182×215 size; the actors and the click listener
 * are added in init.
 */
package com.quatera.moo.scene.collection.component.deco;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.collection.layout.Star;

public class DecoItem extends AbstractComponent {
	public final static float WIDTH = 182;
	public final static float HEIGHT = 215;
	private final RootStage rootStage;
	private final DecoItemModel model;
	private final DecoComponent.DecoItemCallback callback;
	private final int position;
	private final Array<Disposable> disposeItems = new Array<>();
	private Star star;
	private Star newStar;
	private DecoImage decoImage;
	private float barHeight;

	public DecoItem(RootStage rootStage, DecoItemModel model, int position, DecoComponent.DecoItemCallback callback) {
		this.rootStage = rootStage;
		this.model = model;
		this.callback = callback;
		this.position = position;

		setSize(WIDTH, HEIGHT);
	}

	@Override
	public void init() {
		TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
		AtlasImage bg = new AtlasImage(atlas.findRegion("collection_window_box"));
		// isBgFill alternates filled and empty boxes across the page, in a checkerboard pattern.
		if (model.isBgFill(position)) {
			addActor(bg);
			PositionUtil.setCenter(bg, 0, 0);
		}


		AtlasImage bar = new AtlasImage(atlas.findRegion("collection_window_bar"));
		// Always scaled to the box width, even when the box itself is not added.
		bar.setScale(bg.getWidth() / bar.getWidth());

		barHeight = bar.getHeight() * bar.getScaleY();
		addActor(bar);
		PositionUtil.setAnchor(bar, Align.top, 0, 0);

		if (CollectionManager.isDecoPurchased(rootStage.gameData, model.shop)) {
			star = Star.smallBlue(rootStage);
		} else {
			star = Star.smallSilhouette(rootStage);
		}
		addActor(star);
		PositionUtil.setAnchor(star, Align.top, 0, -5);

		try {
			decoImage = DecoImage.create(rootStage.assetManager, model.shop.id);
			// Fits the image into the height left under the bar minus 10, then into a width of 172
			// if it is wider than that, keeping the smaller factor. For example, with a 40 bar and
			// a 330 unscaled height, the scale is 165 / 330 = 0.5; a 400 width then gives 172 /
			// 400 = 0.43, which wins.
			float y = HEIGHT - barHeight - 10;
			float scale = y / (decoImage.getHeight() / decoImage.getScaleY());
			if (decoImage.getWidth() > (WIDTH - 10)) {
				float x = (WIDTH - 10);
				float scale2 = x / ((decoImage.getWidth() / decoImage.getScaleX()));
				if (scale2 < scale) {
					scale = scale2;
				}
			}
			decoImage.setScale(scale);
			// Unpurchased items are tinted gray, and silhouettes are drawn black at half alpha.
			if (model.status == DecoItemModel.Status.GRAY_OUT) {
				decoImage.setColor(Color.GRAY);
			} else if (model.status == DecoItemModel.Status.SILHOUETTE) {
				Color c = Color.BLACK;
				decoImage.setColor(c.r, c.g, c.b, c.a * 0.5f);
			}
			// With touch disabled, hits fall through the image to this cell and its listener.
			decoImage.setTouchable(Touchable.disabled);
			addActor(decoImage);
			// Bottom-anchored so the image rests on the cell's lower edge under the bar.
			PositionUtil.setAnchor(decoImage, Align.bottom, 0, 0);
		} catch (NullPointerException e) {
		}

		if (model.status == DecoItemModel.Status.SILHOUETTE) {
			AtlasImage silhouette = new AtlasImage(atlas.findRegion("collection_font_-"));
			addActor(silhouette);
			PositionUtil.setCenter(silhouette, 0, 0);
		}

		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Ignores every pointer but the first, so a second finger in a multi-touch cannot
				// trigger a tap.
				if (event.getPointer() > 0) return;
				// Only VISIBLE items report taps; grayed and silhouette cells are inert.
				if (model.status == DecoItemModel.Status.VISIBLE) {
					callback.onDecoItemTapped(position);
				}
			}
		});
	}

	@Override
	public void dispose() {
		for (Disposable item : disposeItems) {
			item.dispose();
		}
	}

	public int getPosition() {
		return position;
	}

	public Star getStar() {
		return star;
	}

	public Star getNewStar() {
		return newStar;
	}

	public DecoImage getDecoImage() {
		return decoImage;
	}
}
