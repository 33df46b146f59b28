/*
 * Callback with one no-argument method; ListDisplayAction passes it to each row through onRemove.
 */
package com.quatera.moo.scene.info.layout;

public interface ClickHandler {
	void handle();
}
