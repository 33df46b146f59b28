package com.quatera.moo.scene.farm.farmlayer.chara;
public interface IRandomWalkChara {
}
