/*
 * Saved bingo state with one game for the current week and one for the previous week, plus two
 * announcement flags that both start false.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BingoData {
    public BingoGameData current_week = new BingoGameData();
    public BingoGameData previous_week = new BingoGameData();
    public boolean has_announced_unlock = false;
    public boolean has_announced_update = false;
}
