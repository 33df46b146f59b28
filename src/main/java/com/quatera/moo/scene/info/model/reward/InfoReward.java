/*
 * Common contract for a reward shown in an info entry: amount, localized name, image actor, layout
 * size and an order value.
 */
package com.quatera.moo.scene.info.model.reward;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.framework.RootStage;

public interface InfoReward {
	float SHADOW_MARGIN = 4f;

	int getAmount();

	String getName(Lang lang);

	Actor getImage(RootStage rootStage);

	float width();
	float height();
	
	int getOrder();
}
