/*
 * Lets rewards tied to a catalog entry expose that entry's id.
 */
package com.quatera.moo.scene.info.model.reward;

public interface WithId {
	int getId();
}
