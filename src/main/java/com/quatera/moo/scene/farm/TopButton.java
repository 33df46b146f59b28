package com.quatera.moo.scene.farm;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

/**
 * Round button of the top bar (switch between valley, house and island): a round base with a
 * coloured background and an icon on it. The background and icon can be scaled and shifted by
 * their region names.
 */
public abstract class TopButton extends AbstractButton {
	private final ObjectMap<String, AtlasImage> icons = new ObjectMap<>();
	private final AtlasImage background;
	private final AtlasImage icon;

	public TopButton(RootStage rootStage, TextureAtlas.AtlasRegion roundRegion, TextureAtlas.AtlasRegion backgroundRegion, TextureAtlas.AtlasRegion iconRegion) {
		super(rootStage, roundRegion);
		background = new AtlasImage(backgroundRegion);
		icon = new AtlasImage(iconRegion);
		imageGroup.addActor(background);
		imageGroup.addActor(icon);
		PositionUtil.setAnchor(background, Align.center, 0, 0);
		PositionUtil.setAnchor(icon, Align.center, 0, 0);
		icons.put(backgroundRegion.name, background);
		icons.put(iconRegion.name, icon);
	}

	/** Scales the icon. */
	public void setIconScale(float scale) {
		icon.setScale(scale);
	}

	/** Scales the background or icon drawn from the named region. */
	public void setIconScale(String regionName, float scale) {
		final AtlasImage image = icons.get(regionName);
		if (image != null) {
			image.setScale(scale);
		}
	}

	/** Shifts the background or icon drawn from the named region from the centre. */
	public void setIconOffset(String regionName, int dx, int dy) {
		final AtlasImage image = icons.get(regionName);
		if (image != null) {
			PositionUtil.setAnchor(image, Align.center, dx, dy);
		}
	}
}
