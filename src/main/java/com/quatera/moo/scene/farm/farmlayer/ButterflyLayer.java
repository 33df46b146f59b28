package com.quatera.moo.scene.farm.farmlayer;
public class ButterflyLayer extends com.badlogic.gdx.scenes.scene2d.Group {
}
