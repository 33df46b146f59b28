/*
 * Immutable record of one available icon for the edit screen: its static data, its rank in the
 * order of obtaining, and whether it is the icon in use or newly obtained.
 */
package com.quatera.moo.scene.icon;

import com.quatera.moo.entity.staticdata.Icon;

public class IconModel {

	public final Icon mainInfo;
	public final long obtainedOrderPriority;
	public final boolean isUsingIcon;
	public final boolean isNew;

	public IconModel(Icon mainInfo, long obtainedOrderPriority, boolean isUsingIcon, boolean isNew){
		this.mainInfo = mainInfo;
		this.obtainedOrderPriority = obtainedOrderPriority;
		this.isUsingIcon = isUsingIcon;
		this.isNew = isNew;
	}
}
