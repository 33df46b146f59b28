/*
 * Draws a random box type from the nyorobox_set rows, weighted by box_amount.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class NyoroBoxSetHolder extends AbstractHolder<NyoroBoxSet> {
	public static final NyoroBoxSetHolder INSTANCE = new NyoroBoxSetHolder();

	public NyoroBoxSetHolder() {
		super("nyorobox_set", NyoroBoxSet.class);
	}
	
	public int getRandomBoxType(){
		Array<NyoroBoxSet> data = findAll();
		int max = 0;
		for(NyoroBoxSet row : data){
			max = max + row.box_amount;
		}
		// Example: amounts 3 and 1 give a max of 4. An r of 1 to 3 picks the first type; an r of 4
		// becomes 1 after subtracting 3 and picks the second.
		int r = MathUtils.random(1, max);
		for (NyoroBoxSet row : data) {
			if(r <= row.box_amount){
				return row.box_type;
			}else{
				r = r - row.box_amount;
			}
		}
		return data.first().box_type;
	}
}
