/*
 * Builds one fixed-size storage cell for a shop item. The constructor only sizes it, and
 * initImages later adds a background box, the scaled item image, a stock counter, a new mark and a
 * click listener, once. The owning list toggles the background with setFillBackground and the
 * selection frame with check and uncheck, before or after the images exist. Clicks from the first
 * pointer go to the subclass's onClicked. dispose releases the counter text and stops any later
 * initImages from building.
 */
package com.quatera.moo.scene.shop.storage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.shop.model.ShopItemModel;

public abstract class StorageDecoComponent extends AbstractComponent {
	public static final float WIDTH = 184;
	public static final float HEIGHT = 217;

	private final RootStage rootStage;
	private final ShopItemModel model;
	/**
	 * Remembered so that a background set before initImages is applied when the box is created.
	 */
	private boolean fillBackground;
	private boolean isAlreadyInitedImages;

	private AtlasImage bgImage;
	private Actor decoImage;
	private AtlasImage checkImage;
	private boolean isDisposed;

	/**
	 * Resources released by dispose; in this class only the counter text is added.
	 */
	private final Array<Disposable> disposables = new Array<>();

	public StorageDecoComponent(final RootStage rootStage, final ShopItemModel model) {
		this.rootStage = rootStage;
		this.model = model;
		setSize(WIDTH, HEIGHT);
	}

	public ShopItemModel getShopItemModel() {
		return model;
	}

	public String getNameForSort() {
		return model.shop.getNameForSort(rootStage.gameData.sessionData.lang);
	}

	public String getDecoName() {
		return model.shop.getName(rootStage.gameData.sessionData.lang);
	}

	public boolean isAlreadyInitedImages() {
		return isAlreadyInitedImages;
	}

	/**
	 * Works before or after initImages: it applies at once if the box exists, and otherwise
	 * initBackgroundImage reads the stored flag.
	 */
	public void setFillBackground(final boolean fillBackground) {
		if (bgImage != null) {
			bgImage.setVisible(fillBackground);
		}
		this.fillBackground = fillBackground;
	}

	/**
	 * Building is lazy. The flag makes repeat calls do nothing and keeps the click listener from
	 * being added twice, and a disposed cell is never rebuilt.
	 */
	public void initImages() {
		if (isAlreadyInitedImages || isDisposed) {
			return;
		}
		initBackgroundImage();
		initDecoImage();
		initDecoCount();
		initNewMark();

		this.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Only pointer 0 counts, so a second finger on the cell does not trigger it.
				if (event.getPointer() > 0) {
					return;
				}
				onClicked();
			}
		});
		// check may have run before this, so the frame is raised above the images added since.
		if (checkImage != null) {
			checkImage.toFront();
		}
		isAlreadyInitedImages = true;
	}

	private void initBackgroundImage() {
		final TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
		final AtlasImage bg_atlas = new AtlasImage(atlas.findRegion("collection_window_box"));
		bgImage = bg_atlas;
		addActor(bg_atlas);
		PositionUtil.setCenter(bg_atlas, 0, 0);
		bgImage.setVisible(fillBackground);
	}

	private void initDecoImage() {
		final Actor deco = createDecoImage();
		decoImage = deco;

		// Fits the image inside the cell with 5 units of margin on each side, capped at 2x. For
		// example, a 348x100 image gives min(174/348, 207/100, 2) = 0.5, while a 50x50 image stops
		// at 2 rather than 3.48.
		final float scale = Math.min(Math.min((WIDTH - 10) / deco.getWidth(), (HEIGHT - 10) / deco.getHeight()), 2);
		deco.setScale(scale);
		deco.setTouchable(Touchable.disabled);

		this.addActor(deco);
		PositionUtil.setAnchor(deco, Align.bottom, 0, 0);
	}

	private Actor createDecoImage() {
		final DecoImage deco = DecoImage.create(rootStage.assetManager, model.shop.id);
		// The wrapper forwards setColor to the inner image, so tinting the returned actor also
		// tints the picture.
		Group group = new Group() {
			@Override
			public void setColor(Color color) {
				super.setColor(color);
				deco.setColor(color);
			}
		};
		group.setSize(deco.getWidth(), deco.getHeight());
		group.addActor(deco);
		PositionUtil.setAnchor(deco, Align.bottom, 0, 0);
		return group;
	}

	private void initDecoCount() {
		final int storagedDecoCount = model.getStoragedDecoCount();
		if (model.isForDebug()) {
			return;
		}
		// A counter appears only when more than one copy is stored; debug models never show it.
		if (storagedDecoCount <= 1) {
			return;
		}
		final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		final Group counter = new Group();

		final AtlasImage icon = new AtlasImage(atlas.findRegion("common_icon_base7"));
		counter.setSize(icon.getWidth(), icon.getHeight());
		counter.addActor(icon);
		PositionUtil.setCenter(icon, 0, 0);

		// The text is scaled by 2.5 inside a badge scaled by 0.4, so the number ends up at 1.0
		// relative to the cell.
		final TextObject count = new TextObject(rootStage, 256, 256);
		// Registered so that dispose releases the text.
		disposables.add(count);
		count.setFont(1);
		count.setText(String.valueOf(storagedDecoCount), 25, 0, Color.BLACK, -1);
		count.setScale(2.5f);

		counter.addActor(count);
		PositionUtil.setCenter(count, 0, 0);

		this.addActor(counter);
		counter.setScale(0.4f);
		PositionUtil.setAnchor(counter, Align.topRight, -10, -14);
	}

	private void initNewMark() {
		if (model.isForDebug()) {
			return;
		}
		if (!model.isNew(rootStage.gameData)) {
			return;
		}
		final NewIcon newIcon = new NewIcon(rootStage);
		this.addActor(newIcon);
		newIcon.setScale(0.9f);
		PositionUtil.setAnchor(newIcon, Align.topLeft, 4, -7.5f);
	}

	/**
	 * The frame is created on the first call and only shown or hidden after that.
	 */
	public void check() {
		if (checkImage == null) {
			initCheckImage();
		}
		checkImage.setVisible(true);
	}

	private void initCheckImage() {
		final TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
		final AtlasImage check = new AtlasImage(atlas.findRegion("collection_choice"));
		this.checkImage = check;
		this.addActor(check);
		check.setScale(1.0075f);
		PositionUtil.setCenter(check, 0, -3.2f);
	}

	/**
	 * There is nothing to hide if check was never called.
	 */
	public void uncheck() {
		if (checkImage == null) {
			return;
		}
		checkImage.setVisible(false);
	}

	/**
	 * Subclasses in this package decide what a click does.
	 */
	abstract void onClicked();

	@Override
	public void init() {
	}

	@Override
	public void dispose() {
		for (Disposable disposable : disposables) {
			disposable.dispose();
		}
		// Makes any later initImages return without building anything.
		isDisposed = true;
	}
}
