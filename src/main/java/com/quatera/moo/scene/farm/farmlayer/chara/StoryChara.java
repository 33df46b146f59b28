package com.quatera.moo.scene.farm.farmlayer.chara;
public class StoryChara extends FarmChara {
}
