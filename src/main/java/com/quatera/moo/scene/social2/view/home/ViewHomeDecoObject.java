/*
 * Decoration object for a visited home. It passes null as the parent's second constructor argument
 * and keeps the ViewHomeScene in a package-visible field.
 */
package com.quatera.moo.scene.social2.view.home;

import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.homelayer.deco.HomeDecoObject;

public class ViewHomeDecoObject extends HomeDecoObject {
	final ViewHomeScene viewHomeScene;

	public ViewHomeDecoObject(RootStage rootStage, ViewHomeScene viewHomeScene, HomeTileData homeTileData, HomeDecoImage set) {
		super(rootStage, null, homeTileData, set);
		this.viewHomeScene = viewHomeScene;
	}
}
