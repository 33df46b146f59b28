/*
 * Registers box_set static data and draws a box_type at random, weighted by each row's box_amount.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class BoxSetHolder extends AbstractHolder<BoxSet> {
	public static final BoxSetHolder INSTANCE = new BoxSetHolder();

	public BoxSetHolder() {
		super("box_set", BoxSet.class);
	}

	// box_amount を重みとしてランダムに box_type を選ぶ
	public int getRandomBoxType() {
		Array<BoxSet> boxSets = findAll();
		int allValue = 0;
		for (BoxSet boxSet : boxSets) {
			allValue += boxSet.box_amount;
		}
		// Maps the draw onto the rows in order; for example, amounts 3 and 1 give a total of 4,
		// draws 1 to 3 pick the first row, and a draw of 4 becomes 1 after subtracting 3 and picks
		// the second.
		int selection = MathUtils.random(1, allValue);
		for (BoxSet boxSet : boxSets) {
			if (selection <= boxSet.box_amount) {
				return boxSet.box_type;
			}
			selection -= boxSet.box_amount;
		}
		return boxSets.first().box_type;
	}

}
