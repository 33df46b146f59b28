package com.quatera.moo.scene.farm.farmlayer.deco;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.deco.Effect3Interface;
import com.quatera.moo.component.deco.Effect4Interface;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.AnimationLink;
import com.quatera.moo.entity.staticdata.AnimationLinkHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.farmlayer.IFarmLayer;

/**
 * Deco with an animation: effect 3 plays its tap animation, effect 4 plays the animation of the
 * charas linked to it (those not locked by another running animation). Stories stop it with
 * cancelAnimation.
 */
public class EffectDecoObject extends DecoObject {

	// The deco images run their finish callback on every return to state 0.
	private static final Runnable NOTHING = new Runnable() {
		@Override
		public void run() {
		}
	};

	public EffectDecoObject(RootStage rootStage, IFarmLayer farmLayer, TileData td, DecoImage decoImage) {
		super(rootStage, farmLayer, td, decoImage);
	}

	public boolean isAnimating() {
		if (decoImage instanceof Effect3Interface) {
			return ((Effect3Interface) decoImage).getState() != 0;
		}
		if (decoImage instanceof Effect4Interface) {
			return ((Effect4Interface) decoImage).getState() != 0;
		}
		return false;
	}

	@Override
	public void onTap() {
		if (isAnimating()) {
			return;
		}
		if (decoImage instanceof Effect3Interface) {
			((Effect3Interface) decoImage).setState(1, NOTHING);
			return;
		}
		if (decoImage instanceof Effect4Interface) {
			final Array<AnimationLink> links;
			if (farmLayer != null) {
				links = AnimationLinkHolder.INSTANCE.getCharasWithLockedExclusiveNumbers(shop.id, farmLayer.getCurrentExclusiveLockedAnimationNumbers());
			} else {
				links = AnimationLinkHolder.INSTANCE.getCharas(shop.id);
			}
			if (links != null && links.size > 0) {
				((Effect4Interface) decoImage).setState(1, links, NOTHING);
				return;
			}
		}
		startTouchAnime();
	}

	/** Stops a running animation and shows the idle image again. */
	public void cancelAnimation() {
		if (decoImage instanceof Effect3Interface) {
			((Effect3Interface) decoImage).setState(0, NOTHING);
		} else if (decoImage instanceof Effect4Interface) {
			((Effect4Interface) decoImage).setState(0, null, NOTHING);
		}
		decoImage.clearActions();
		decoImage.setScale(baseScale);
	}
}
