/*
 * Builds a square reward cell for one present: a shadowed base, an image chosen by present type,
 * an optional amount label and an optional name ribbon. The constructor picks the image and sets
 * the name text from static tables or localized strings. init adds the base, sizes the cell from
 * it and fits the image inside. showAmount and showName add the pre-built labels later, and
 * dispose releases both labels.
 */
package com.quatera.moo.scene.purchase.welcome.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.GeneralItemIcon;
import com.quatera.moo.component.SquareDecoThumbImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.entity.staticdata.SquareShop;
import com.quatera.moo.entity.staticdata.SquareShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class WelcomePackageItemIcon extends AbstractComponent {
	/**
	 * Widest the name text may render before setNameText scales it down.
	 */
	private final static float MAX_NAME_WIDTH = 150;

	private final RootStage rootStage;
	/**
	 * Kept so showAmount can read the value when its delayed action fires.
	 */
	private final IWelcomePackage entity;

	/**
	 * Both labels are created in the constructor whether or not they are ever shown, so dispose
	 * can release them unconditionally.
	 */
	private final EdgingTextObject amount;
	private final TextObject name;


	/**
	 * Assigned once by the constructor's switch, and every branch, the default included, sets it,
	 * so init never adds a null actor.
	 */
	private final Actor image;

	public WelcomePackageItemIcon(RootStage rootStage, IWelcomePackage data) {
		this.rootStage = rootStage;
		this.entity = data;

		amount = new EdgingTextObject(rootStage, 128, 32);
		name = new TextObject(rootStage, 256, 32);
		name.setFont(1);

		// Where a branch needs an id, the present code is parsed as an integer; a code that is not
		// a number is logged and replaced by id 0.
		switch (data.getPresentType()) {
			//xp
			case 2: {
				final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
				image = new AtlasImage(commonAtlas.findRegion("common_icon_XP"));
				image.setScale(image.getScaleX() * 0.9f);
				setNameText(LocalizeHolder.INSTANCE.getText("in_xp"));
				break;
			}
			//shell
			case 3: {
				final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
				image = new AtlasImage(commonAtlas.findRegion("common_icon_money1"));
				setNameText(LocalizeHolder.INSTANCE.getText("in_shell"));
				break;
			}
			//ruby
			case 4: {
				final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
				image = new AtlasImage(commonAtlas.findRegion("common_icon_money2"));
				setNameText(LocalizeHolder.INSTANCE.getText("in_ruby"));
				break;
			}
			//item
			case 5:
			// Types 5, 7, 8, 12 and 17 through 20 share the generic item path: the code is an item
			// id, and its name comes from the item table.
			case 18:
			case 19:
			case 20:
			case 12:
			case 7:
			case 8:
			case 17: {
				int itemId;
				try {
					itemId = Integer.parseInt(data.getPresentCode());
				} catch (NumberFormatException e) {
					Logger.debug("Failed to parse presentCode as item ID", e);
					itemId = 0;
				}
				image = GeneralItemIcon.create(rootStage.assetManager, itemId, 1.75f);
				setNameText(ItemHolder.INSTANCE.findById(itemId)
						.getName(rootStage.gameData.sessionData.lang));
				break;
			}
			//deco item
			case 6: {
				final Group group = new Group();
				// The deco image is wrapped in a group sized to it and bottom-anchored, so init
				// can scale and center the group as one actor.
				image = group;
				int decoId;
				try {
					decoId = Integer.parseInt(data.getPresentCode());
				} catch (NumberFormatException e) {
					Logger.debug("Failed to parse presentCode as deco ID", e);
					decoId = 0;
				}
				final DecoImage decoImage = DecoImage.create(rootStage.assetManager, decoId);
				group.addActor(decoImage);
				group.setSize(decoImage.getWidth(), decoImage.getHeight());
				PositionUtil.setAnchor(decoImage, Align.bottom, 0, 0);
				setNameText(ShopHolder.INSTANCE.findById(decoId)
						.getName(rootStage.gameData.sessionData.lang));
				break;
			}
			// item 10021
			case 9: {
				// Types 9 and 10 ignore the present code and always show items 10021 and 10022
				// from the item atlas.
				final TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
				image = new AtlasImage(itemAtlas.findRegion("item10021"));
				image.setScale(image.getScaleX() * 0.9f);
				setNameText(ItemHolder.INSTANCE.findById(10021).getName(rootStage.gameData.sessionData.lang));
				break;
			}
			// item 10022
			case 10: {
				final TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
				image = new AtlasImage(itemAtlas.findRegion("item10022"));
				image.setScale(image.getScaleX() * 0.9f);
				setNameText(ItemHolder.INSTANCE.findById(10022).getName(rootStage.gameData.sessionData.lang));
				break;
			}
			//ticket
			case 11: {
				final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
				image = new AtlasImage(commonAtlas.findRegion("common_icon_ticket"));
				setNameText(LocalizeHolder.INSTANCE.getText("in_ticket"));
				break;
			}
			//home deco
			case 13: {
				final Group group = new Group();
				image = group;
				int homeId;
				try {
					homeId = Integer.parseInt(data.getPresentCode());
				} catch (NumberFormatException e) {
					Logger.debug("Failed to parse presentCode as home deco ID", e);
					homeId = 0;
				}
				final HomeDecoImage homeDecoImage = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, homeId);
				group.addActor(homeDecoImage);
				group.setSize(homeDecoImage.getWidth(), homeDecoImage.getHeight());
				PositionUtil.setAnchor(homeDecoImage, Align.bottom, 0, 0);
				setNameText(HomeHolder.INSTANCE.findById(homeId)
						.getName(rootStage.gameData.sessionData.lang));
				break;
			}
			//home background
			case 14: {
				int bgId;
				try {
					bgId = Integer.parseInt(data.getPresentCode());
				} catch (NumberFormatException e) {
					Logger.debug("Failed to parse presentCode as home bg deco ID", e);
					bgId = 0;
				}
				image = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, bgId);
				setNameText(HomeBgHolder.INSTANCE.findById(bgId)
						.getName(rootStage.gameData.sessionData.lang));
				break;
			}
			//square shop
			case 15: {
				final Group group = new Group();
				image = group;
				int shopId;
				try {
					shopId = Integer.parseInt(data.getPresentCode());
				} catch (NumberFormatException e) {
					Logger.debug("Failed to parse presentCode as deco ID", e);
					shopId = 0;
				}
				final SquareDecoThumbImage decoImage = new SquareDecoThumbImage(rootStage.assetManager, shopId);
				// The name comes from the square shop table, looked up by the same id as the
				// thumbnail.
				final SquareShop shopData = SquareShopHolder.INSTANCE.findById(shopId);
				group.addActor(decoImage);
				group.setSize(decoImage.getWidth(), decoImage.getHeight());
				PositionUtil.setAnchor(decoImage, Align.bottom, 0, 0);
				setNameText(shopData.getName(rootStage.gameData.sessionData.lang));
				break;
			}
			//icon
			case 16: {
				int iconId;
				try {
					iconId = Integer.parseInt(data.getPresentCode());
				} catch (NumberFormatException e) {
					Logger.debug("Failed to parse presentCode as deco ID", e);
					iconId = 0;
				}
				image = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, iconId, 2.0f, true);
				// Type 16 always uses one localized label rather than a per-id name.
				setNameText(LocalizeHolder.INSTANCE.getText("sh_text27"));
				break;
			}
			default: // empty
				// Unknown types get an empty, zero-sized Actor and no name text, so init adds it
				// with nothing to scale.
				image = new Actor();
				break;
		}
	}

	private void setNameText(String text) {
		// The first returned value is the rendered width. A 200-wide name is scaled by 150/200 =
		// 0.75, which brings it to MAX_NAME_WIDTH.
		final float width = name.setText(
				text,
				20,
				0,
				-1)[0];
		if (width > MAX_NAME_WIDTH) {
			name.setScale(name.getScaleX() * MAX_NAME_WIDTH / width);
		}
	}

	@Override
	public void init() {
		final AtlasImage base = createBase();
		addActor(base);
		// The cell is the scaled base plus 5 units, and the base is centered in it.
		setSize(
				base.getWidth() * base.getScaleX() + 5,
				base.getHeight() * base.getScaleY() + 5);
		PositionUtil.setAnchor(base, Align.center, 0, 0);

		addActor(this.image);
		final float imageWidth = this.image.getWidth();
		final float imageHeight = this.image.getHeight();
		// The image must fit 40 units inside the cell, and only its longer unscaled side is
		// checked. For a 200x100 image with a 120 limit, the new scale is the current scale times
		// 120/200. Images already within the limit keep their scale.
		final float maxWidth = getWidth() - 40f;
		final float maxHeight = getHeight() - 40f;
		if (imageWidth > imageHeight) {
			if (imageWidth > maxWidth) {
				this.image.setScale(this.image.getScaleX() / imageWidth * maxWidth);
			}
		} else {
			if (imageHeight > maxHeight) {
				this.image.setScale(this.image.getScaleY() / imageHeight * maxHeight);
			}
		}
		PositionUtil.setAnchor(this.image, Align.center, 0, 0);
	}

	protected AtlasImage createBase() {
		// Overridable, so a subclass can supply a different cell background. This one is the
		// common atlas cell at 49% scale, with its shadow drawn underneath.
		final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		final AtlasImage base = new AtlasImage(commonAtlas.findRegion("limit_cel")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 4, -4);
				super.draw(batch, parentAlpha);
			}
		};
		base.setScale(base.getScaleX() * 0.49f);
		return base;
	}

	public void showAmount() {
		// The label is added 0.1 seconds later through an action, so it appears only once this
		// icon is acting on a stage. The text is "×" followed by the value formatted in the
		// environment's locale, such as ×300.
		addAction(Actions.delay(0.1f,
				Actions.run(new Runnable() {
					@Override
					public void run() {
						addActor(amount);
						amount.setFont(2);
						amount.setColor(Color.BLACK);
						amount.setEdgeColor(Color.WHITE);
						final String text = String.format(rootStage.environment.getLocale(),
								"×%d", entity.getValue());
						amount.setText(text, 32, 0, -1);
						amount.setScale(amount.getScaleX() * 1.1f);
						PositionUtil.setAnchor(amount, Align.center, 40, -60);
					}
				})));
	}

	public void showName() {
		final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		final AtlasImage nameBase = new AtlasImage(commonAtlas.findRegion("common_window_ribon"));
		// The ribbon is added before the name so the name draws on top of it.
		addActor(nameBase);
		nameBase.setScale(nameBase.getScaleX() * 0.23f);
		PositionUtil.setAnchor(nameBase, Align.bottom, 0, -15);

		addActor(name);
		name.setColor(Color.BLACK);
		PositionUtil.setAnchor(name, Align.bottom, 0, -10);
		// A centered origin makes the scale applied by setNameText shrink the text around its
		// middle.
		name.setOrigin(Align.center);
	}

	@Override
	public void dispose() {
		super.dispose();
		// Both labels belong to this icon and are released here even if they were never added.
		amount.dispose();
		name.dispose();
	}

	/**
	 * The three values the icon reads: the type picks the constructor branch, the code supplies
	 * the id, and the value fills the amount label.
	 */
	public interface IWelcomePackage {

		int getPresentType();

		String getPresentCode();

		int getValue();
	}
}
