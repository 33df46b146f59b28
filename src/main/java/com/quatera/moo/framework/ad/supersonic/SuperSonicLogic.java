/*
 * Holds no members, and its private constructor blocks creating any instance.
 */
package com.quatera.moo.framework.ad.supersonic;

public class SuperSonicLogic {
	private SuperSonicLogic() {
	}
}
