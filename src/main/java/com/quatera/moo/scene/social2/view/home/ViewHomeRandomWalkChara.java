/*
 * Random-walking character for a visited home, constructed with null as the parent's first
 * argument. It reads its deco grid from the scene's current room at each call, so walking follows
 * room switches.
 */
package com.quatera.moo.scene.social2.view.home;

import com.badlogic.gdx.assets.AssetManager;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.scene.farm.home.homelayer.deco.HomeRandomWalkChara;

public class ViewHomeRandomWalkChara extends HomeRandomWalkChara {
	private final ViewHomeLayer viewHomeLayer;

	public ViewHomeRandomWalkChara(ViewHomeLayer viewHomeLayer, AssetManager assetManager, Chara chara) {
		super(null, assetManager, chara);
		this.viewHomeLayer = viewHomeLayer;
	}

	@Override
	protected HomeTileData[][] getDecoTiles() {
		return viewHomeLayer.viewHomeScene.getCurrentRoom().deco;
	}
}
