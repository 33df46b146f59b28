/*
 * Tracks how much of one currency the player plans to spend shortening a spot's time. add keeps
 * total between 0 and the cap from max(now), which each subclass computes from the spot's
 * remaining time. toTime and getCount convert totals using the spot's time and unit.
 */
package com.quatera.moo.scene.adventure.model;

import com.badlogic.gdx.math.MathUtils;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.scene.adventure.logic.AdventureLogic;

public abstract class PaymentModel {
    public final int unit;
    int total;

    final GameData gameData;
    final SpotModel spot;
    final int time;

    PaymentModel(GameData gameData, SpotModel spotModel, int time, int unit) {
        this.gameData = gameData;
        spot = spotModel;
        this.time = time;
        this.unit = unit;
    }

    public int getTotal() {
        return Math.max(total, 0);
    }

    public void add(int amount) {
        final long now = System.currentTimeMillis();
        total += amount;
        total = MathUtils.clamp(total, 0, max(now));
    }

    public long toTime(int amount) {
        return AdventureLogic.costToTime(amount, time, unit);
    }

    public void clear() {
        total = 0;
    }

    public abstract int max(long now);

    public abstract boolean canPay();

    public int getCount() {
        // Uses integer division: a total of 25 with a unit of 10 gives 2.
        return total / unit;
    }
}
