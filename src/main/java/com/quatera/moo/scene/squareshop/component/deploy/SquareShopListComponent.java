/*
 * Grid list of SquareShopListItem entries; it only forwards the stage and list height to
 * GridListComponent.
 */
package com.quatera.moo.scene.squareshop.component.deploy;

import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.squareshop.component.GridListComponent;

public class SquareShopListComponent extends GridListComponent<SquareShopListItem> {

    public SquareShopListComponent(RootStage rootStage, float listHeight) {
		super(rootStage, listHeight);
	}

}
