/*
 * Ruby side of a spot's payment. Its cap is the ruby cost of the time left after saved payments
 * and the shell amount chosen so far, and canPay compares the pending total with the player's ruby
 * balance.
 */
package com.quatera.moo.scene.adventure.model;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.scene.adventure.logic.AdventureLogic;

public class RubyPaymentModel extends PaymentModel {
    public RubyPaymentModel(GameData gameData, SpotModel spotModel) {
        super(gameData, spotModel, spotModel.adventure.ruby_shorten_time, spotModel.adventure.ruby_shorten_time_cost);
    }

    @Override
    public int max(long now) {
        return AdventureLogic.restToCost(spot.getRestTime(now, spot.shell.total, 0), time, unit);
    }

    public boolean canPay() {
        return gameData.coreData.ruby >= total;
    }
}
