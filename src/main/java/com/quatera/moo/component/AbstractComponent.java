package com.quatera.moo.component;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;

/**
 * Base of the game's components: a group that builds its children in init(), which runs each
 * time the component is added to a parent, and frees its own resources in dispose().
 */
public abstract class AbstractComponent extends Group implements Disposable {

	public abstract void init();

	@Override
	protected void setParent(Group parent) {
		super.setParent(parent);
		if (parent != null) {
			init();
		}
	}

	@Override
	public void dispose() {
	}
}
