/*
 * Base for grid cells; the grid calls both hooks whenever it is set up.
 */
package com.quatera.moo.scene.squareshop.component;

import com.quatera.moo.component.AbstractComponent;

public abstract class GridListItem extends AbstractComponent {
    public abstract void resetIconBlink();
    public abstract void setFillBackground(boolean doFill);
}
