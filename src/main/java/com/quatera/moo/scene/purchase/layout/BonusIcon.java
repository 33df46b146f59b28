/*
 * Builds a bonus reward tile. The constructor picks an icon actor from the item's presentType
 * (atlas regions, deco images or a GeneralIcon), and init places it centred on a shadowed base
 * image and shrinks it to fit. When more than one unit is given, init adds a ×N count label after
 * a short delay. The constructor adds nothing to the group, so init must run before the tile is
 * displayed. Mode chooses where the count label sits, and dispose releases that label as well.
 */
package com.quatera.moo.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.campaign.model.BonusItem;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class BonusIcon extends AbstractComponent {
	private BonusItem item;
	private Actor image;
	/**
	 * Created for every item in the constructor, even when no count label is ever shown.
	 */
	private EdgingTextObject amount;
	private final RootStage rootStage;
	private final Mode mode;

	public BonusIcon(RootStage rootStage, BonusItem item) {
		this(rootStage, item, Mode.BOTTOM);
    }

    public BonusIcon(RootStage rootStage, BonusItem item, BonusIcon.Mode mode) {
        this.rootStage = rootStage;
        this.item = item;
		this.mode = mode;
		amount = new EdgingTextObject(rootStage, 128, 32);

		TextureAtlas textureAtlas;
        // Unknown types fall to default and get an empty Actor, which init still adds and centres.
        switch (item.presentType) {
        case 2://EXP
			textureAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			image = new AtlasImage(textureAtlas.findRegion("common_icon_XP"));
			image.setScale(image.getScaleX() * 0.9f);
			break;
		case 3://ソフトカレンシー
			textureAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			image = new AtlasImage(textureAtlas.findRegion("common_icon_money1"));
			break;
		case 4://ハードカレンシー
			textureAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			image = new AtlasImage(textureAtlas.findRegion("common_icon_money2"));
			break;
		// Types 18 and 20 use the same lookup as 5, 7, 8 and 12: region name "item" plus
		// presentCode, scaled to 90%.
		case 18:
		case 20:
			textureAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
			image = new AtlasImage(textureAtlas.findRegion("item" + item.presentCode));
			image.setScale(image.getScaleX() * 0.9f);
			break;
		case 5://アイテム
		case 12:
		case 7:
		case 8:
			textureAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
			image = new AtlasImage(textureAtlas.findRegion("item" + item.presentCode));
			image.setScale(image.getScaleX() * 0.9f);
			break;
		// Types 9 and 10 each show one fixed item region and ignore presentCode.
		case 9:

			textureAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
			image = new AtlasImage(textureAtlas.findRegion("item10021"));
			image.setScale(image.getScaleX() * 0.9f);
			break;
		case 10:
			textureAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
			image = new AtlasImage(textureAtlas.findRegion("item10022"));
			image.setScale(image.getScaleX() * 0.9f);
			break;
		case 11://ころびちゃう券
			textureAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			image = new AtlasImage(textureAtlas.findRegion("common_icon_ticket"));
			break;
        case 6: //ポップアップデコ
        {
            // The deco is wrapped in a Group sized to it, so init's fit-to-box scaling and
            // centring act on the group while the deco stays bottom-anchored inside it.
            Group group = new Group();
            image = group;
            int presentCode = 0;
            try {
                // A non-numeric presentCode is logged and falls back to id 0 instead of throwing.
                presentCode = Integer.parseInt(item.presentCode);
            } catch (NumberFormatException e) {
                Logger.debug("Failed to parse presentCode as deco ID", e);
            }
            DecoImage icon = DecoImage.create(rootStage.assetManager, presentCode);
            group.addActor(icon);
            group.setSize(icon.getWidth(), icon.getHeight());
            PositionUtil.setAnchor(icon, Align.bottom, 0, 0);
            break;
        }
            case 13: //ハウスデコ
            {
                Group group = new Group();
                image = group;
                int presentCode = 0;
                try {
                    presentCode = Integer.parseInt(item.presentCode);
                } catch (NumberFormatException e) {
                    Logger.debug("Failed to parse presentCode as home deco ID", e);
                }
                HomeDecoImage icon = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, presentCode);
                group.addActor(icon);
                group.setSize(icon.getWidth(), icon.getHeight());
                PositionUtil.setAnchor(icon, Align.bottom, 0, 0);
                break;
            }
			case 14: //ハウス背景デコ
				// Declared without braces, so this presentCode stays in scope for the cases after
				// it; that is why case 16 uses the names iconCode and icon1.
				int presentCode = 0;
				try {
					presentCode = Integer.parseInt(item.presentCode);
				} catch (NumberFormatException e) {
					Logger.debug("Failed to parse presentCode as home bg deco ID", e);
				}
				HomeBgDecoImage icon = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, presentCode);
				this.image = icon;
				break;
			case 16: //アイコン
				int iconCode = 0;
				try {
					iconCode = Integer.parseInt(item.presentCode);
				} catch (NumberFormatException e) {
					Logger.debug("Failed to parse presentCode as home bg deco ID", e);
				}
				GeneralIcon icon1 = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, iconCode, 1.5f, true);
				this.image = icon1;
				break;
			default:
            image = new Actor();
        }
    }

	@Override
	public void init() {
		TextureAtlas textureAtlas = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);
		AtlasImage base = new AtlasImage(textureAtlas.findRegion("firstcamp_pop_deco_base")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha,
						2f * .25f, 18 * .25f,
						-16 * .25f);
				super.draw(batch, parentAlpha);
			}
		};
		addActor(base);
		// The base is shrunk to 40% and the tile is sized to the scaled base plus 5, e.g. a
		// 200x150 region gives an 85x65 tile; this box is what the image is fitted into below.
		base.setScale(base.getScaleX()*.4f);
		setSize(base.getWidth()*base.getScaleX() + 5,
				base.getHeight()*base.getScaleY() + 5);
		PositionUtil.setAnchor(base, Align.center, 0, 0);

		addActor(image);
		// shrink image if it is larger than the box (based on longer side)
		float w = image.getWidth(), h = image.getHeight();
		float boxsize_w = getWidth(), boxsize_h = getHeight();
		// Example: an image of 170x100 at scale 0.9 in an 85x65 box takes this branch, 170 > 85,
		// so its scale becomes 0.9/170*85 = 0.45 on both axes. Square images take the height
		// branch.
		if (w > h) {
			if (w > boxsize_w)
				image.setScale(image.getScaleX()/w*boxsize_w);
		} else {
			if (h > boxsize_h)
				image.setScale(image.getScaleY()/h*boxsize_h);
		}
		PositionUtil.setAnchor(image, Align.center, 0, 0);

		// The label only appears for a value above 1, and it is added 0.1 s after init through an
		// action, so the tile must receive act() calls for it to show.
		if(item.value > 1) {
            addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    addActor(amount);
                    amount.setFont(2);
                    amount.setColor(Color.BLACK);
                    amount.setEdgeColor(Color.WHITE);
                    // %d requires item.value to be an integral type; a value of 3 renders as ×3.
                    String text = String.format("×%d", item.value);
                    amount.setText(text, 26, 0, -1);
                    amount.setScale(amount.getScaleX() * 1.1f);
					// RIGHT anchors the label's center at 0.75 of the tile width, TOP anchors its
					// top edge, and BOTTOM or any other mode anchors its bottom edge. Each x is
					// shifted 5 to the left.
					switch (mode) {
						case RIGHT: {
							PositionUtil.setAnchor(amount, Align.center, getWidth()*.75f - 5, -5);
							break;
						}
						case TOP: {
							PositionUtil.setAnchor(amount, Align.top, getWidth()/2 - 5, 5);
							break;
						}
						default: {
							PositionUtil.setAnchor(amount, Align.bottom, getWidth()/2 - 5, -5);
							break;
						}
					}
                }
            })));
        }
    }

	@Override
	public void dispose() {
		super.dispose();
		// The label is released here because this tile owns it whether or not it was ever added.
		amount.dispose();
	}

	public enum Mode {
		BOTTOM, TOP, RIGHT
	}
}
