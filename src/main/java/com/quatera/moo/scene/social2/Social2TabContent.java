package com.quatera.moo.scene.social2;

import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.scene.social2.model.Social2User;

/**
 * Content shown under one tab of the social screen.
 */
public abstract class Social2TabContent extends AbstractComponent {
	/**
	 * Told when a user's state changed on the social screen (followed, unfollowed, ...).
	 */
	public abstract void update(Social2Scene.UpdateEvent event, Social2User user);
}
