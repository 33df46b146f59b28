/*
 * Shell side of a spot's payment. Its cap is the shell cost of the time left after saved payments
 * and the ruby amount chosen so far, and canPay compares the pending total with the player's shell
 * balance.
 */
package com.quatera.moo.scene.adventure.model;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.scene.adventure.logic.AdventureLogic;

public class ShellPaymentModel extends PaymentModel {
    public ShellPaymentModel(GameData gameData, SpotModel spotModel) {
        super(gameData, spotModel, spotModel.adventure.shell_shorten_time, spotModel.adventure.shell_shorten_time_cost);
    }

    @Override
    public int max(long now) {
        return AdventureLogic.restToCost(spot.getRestTime(now, 0, spot.ruby.total), time, unit);
    }

    public boolean canPay() {
        return gameData.coreData.shell >= total;
    }
}
