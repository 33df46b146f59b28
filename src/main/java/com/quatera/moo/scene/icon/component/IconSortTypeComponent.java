/*
 * Binds the generic sort selector to IconSortType, offering the four orders NUMBER, CHARA, NEW and
 * OLD in that sequence, with the given one selected at the start.
 */
package com.quatera.moo.scene.icon.component;

import com.quatera.moo.component.SortTypeComponent;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.icon.IconSortType;

public abstract class IconSortTypeComponent extends SortTypeComponent<IconSortType> {
	public IconSortTypeComponent(RootStage rootStage, IconSortType selectingSortType) {
		super(rootStage, selectingSortType, new IconSortType[]{IconSortType.NUMBER, IconSortType.CHARA, IconSortType.NEW, IconSortType.OLD});
	}
}
