package com.quatera.moo.scene.farm.farmlayer.chara;
public class FarmChara extends com.badlogic.gdx.scenes.scene2d.Group {
}
