/*
 * Abstract card for one shop item. It shows a shadowed valley base fitted to a quarter of the game
 * width, the item's deco image looked up by shopId, optional 50% black overlays when shaded, and
 * up to two text lines. Tapping anywhere in the image group calls onTap. setShade has effect only
 * if called before init, because the overlays are created there. init also reads the parent's
 * height, so the component must be attached first.
 */
package com.quatera.moo.scene.social.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public abstract class Valley extends AbstractComponent {

	/**
	 * Shared by the deco image and its overlay so they stay aligned.
	 */
	private static final int DECO_OFFSET_Y = 75;
	private final Position position;
    private final RootStage rootStage;
	private boolean isShade = false;
	private String title;
	private String subTitle;
	private final int shopId;

	private TextObject toTitle;
	private TextObject toSubTitle;

	public enum Position {
        TOP, BOTTOM
    }

	protected final Group imageGroup = new Group();

	public Valley(RootStage rootStage, int shopId, String title, String subTitle, Position pos) {
		this.rootStage = rootStage;
		this.shopId = shopId;
		this.title = title;
		this.subTitle = subTitle;
		this.position = pos;
	}

	public Valley(RootStage rootStage, int shopId, Position pos) {
		this(rootStage, shopId, null, null, pos);
	}

	public Valley(RootStage rootStage, int shopId, String title, Position pos) {
		this(rootStage, shopId, title, null, pos);
	}

	@Override
	public void init() {
		setHeight(getParent().getHeight());
		// Four cards fit across the game width, each 15 narrower than a quarter.
		setWidth(RootStage.GAME_WIDTH / 4f - 15);

		TextureAtlas.AtlasRegion ar = rootStage.assetManager.get("image/social_1.txt", TextureAtlas.class).findRegion("social_icon_valley");
		AtlasImage base = new AtlasImage(ar) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3f, -3f);
				super.draw(batch, parentAlpha);
			}
		};
		// Scales the base so its width equals the card width.
		float fitScale = getWidth() / base.getWidth();
		base.setScale(fitScale);

		// The group is 1.3 times the scaled base height, leaving room above the base for the deco
		// image.
		imageGroup.setSize(base.getWidth() * base.getScaleX(), base.getHeight() * base.getScaleY() * 1.3f);
		imageGroup.addActor(base);
		PositionUtil.setAnchor(base, Align.bottom, 0, 0);

		if (isShade) {
			AtlasImage shade = new AtlasImage(ar) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// The overlay is drawn with the single-color shader, and the batch shader is
					// reset to the default afterwards so later actors draw normally.
					batch.setShader(ShaderProgramHolder.getSingleColorShader());
					super.draw(batch, parentAlpha);
					batch.setShader(null);
				}
			};
			imageGroup.addActor(shade);
			shade.setScale(fitScale);
			shade.setColor(Color.BLACK.r, Color.BLACK.g, Color.BLACK.b, 0.5f);
			// Enlarging the overlay by 1% lets it cover the edges of the image beneath.
			shade.setScale(shade.getScaleX() * 1.01f);
			PositionUtil.setAnchor(shade, Align.bottom, 0, 0);
		}

		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
		// The deco region name is shopId in decimal; for example, shopId 305 looks up "305".
		ar = atlas.findRegion(Integer.toString(shopId));
		AtlasImage image = new AtlasImage(ar);
		// Dividing by the atlas SCALE keeps the deco image's on-screen size independent of the
		// atlas resolution.
		float scale = 3.5f / TextureAtlasConstants.SCALE;
		image.setScale(scale);
		imageGroup.addActor(image);
		PositionUtil.setAnchor(image, Align.center, 0, DECO_OFFSET_Y);

		if (isShade) {
			AtlasImage shade = new AtlasImage(ar) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					batch.setShader(ShaderProgramHolder.getSingleColorShader());
					super.draw(batch, parentAlpha);
					batch.setShader(null);
				}
			};
			imageGroup.addActor(shade);
			shade.setScale(scale);
			shade.setColor(Color.BLACK.r, Color.BLACK.g, Color.BLACK.b, 0.5f);
			shade.setScale(shade.getScaleX() * 1.01f);
			PositionUtil.setAnchor(shade, Align.center, 0, DECO_OFFSET_Y);
		}

		Group textGroup = new Group();
		textGroup.setSize(256, 64);
		if (title != null) {
			toTitle = new TextObject(rootStage, 256, 64);
			toTitle.setFont(1);
			textGroup.addActor(toTitle);
			int fontSize = 25;
			// shrink the font until the title fits
			float width = toTitle.setText(title, fontSize, 0, -1)[0];
			while (toTitle.getWidth() < width) {
				if (--fontSize <= 0) {
					break;
				}
				width = toTitle.setText(title, fontSize, 0, -1)[0];
			}
			PositionUtil.setAnchor(toTitle, Align.center, 0, 0);
		}
		if (subTitle != null) {
			toSubTitle = new TextObject(rootStage, 256, 32);
			toSubTitle.setFont(1);
			toSubTitle.setText(subTitle, 25, 0, -1);
			textGroup.addActor(toSubTitle);
			PositionUtil.setAnchor(toSubTitle, Align.bottom, 0, 0);

			// With a subtitle, the title moves to the top of the text group, 10 above its edge,
			// while the subtitle sits at the bottom.
			PositionUtil.setAnchor(toTitle, Align.top, 0, 10);
		}

		imageGroup.addActor(textGroup);
		// The text block is scaled to 82% and placed 20 above the bottom of the image group, over
		// the base.
		textGroup.setScale(0.82f);
		PositionUtil.setAnchor(textGroup, Align.bottom, 0, 20);

		addActor(imageGroup);
		// TOP places the group 10 above center, and BOTTOM places it 50 below.
		if(position == Position.TOP){
			PositionUtil.setAnchor(imageGroup, Align.center, 0, 10);
		} else {
			PositionUtil.setAnchor(imageGroup, Align.center, 0, -50);
		}

		// The listener is attached to the image group, so only taps within its bounds trigger
		// onTap.
		imageGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				onTap();
			}
		});
	}

	@Override
	public void dispose() {
		if (toTitle != null) {
			toTitle.dispose();
		}
		if (toSubTitle != null) {
			toSubTitle.dispose();
		}
	}

	/**
	 * Has effect only before init, which is where the overlays are created.
	 */
	public void setShade() {
		isShade = true;
	}

	public abstract void onTap();
}
