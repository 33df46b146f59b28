package com.quatera.moo.scene.farm.farmlayer.chara;
public class RandomWalkChara extends FarmChara {
}
