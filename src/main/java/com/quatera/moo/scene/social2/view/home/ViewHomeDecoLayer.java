/*
 * Rebuilds the decoration layer of a visited home from the current room's deco grid and adds the
 * three walking characters. It then sorts all children with sortTile.
 */
package com.quatera.moo.scene.social2.view.home;

import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.homelayer.HomeDecoLayer;
import com.quatera.moo.scene.farm.home.homelayer.deco.HomeCharaObject;

public class ViewHomeDecoLayer extends HomeDecoLayer {
	private final RootStage rootStage;
	private final ViewHomeLayer viewHomeLayer;

	public ViewHomeDecoLayer(RootStage rootStage, ViewHomeLayer viewHomeLayer) {
		super(rootStage, null);
		this.rootStage = rootStage;
		this.viewHomeLayer = viewHomeLayer;
		refresh();
	}

	@Override
	public void refresh() {
		// viewHomeLayer is null until the constructor assigns it, so any earlier call does
		// nothing; the constructor calls refresh again once the field is set.
		if (viewHomeLayer == null) return;
		this.clearChildren();
		final HomeTileData[][] decos = viewHomeLayer.viewHomeScene.getCurrentRoom().deco;
		for (final HomeTileData[] row : decos) {
			for (final HomeTileData td : row) {
				if (td == null) continue;
				// Non-zero blocker tiles are skipped, so each deco is drawn only once, from the
				// tile that holds it.
				if (td.blocker != 0) continue; //ブロッカーのタイルは省略
				td.refresh(rootStage, viewHomeLayer.viewHomeScene, td);
				this.addActor(td.deco);
			}
		}

		// Characters share this layer with the decos so that sortTile orders them together.
		for (final HomeCharaObject chara : viewHomeLayer.charas) {
			this.addActor(chara);
		}

		sortTile();
	}
}
