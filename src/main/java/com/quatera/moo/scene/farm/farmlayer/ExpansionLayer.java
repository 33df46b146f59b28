package com.quatera.moo.scene.farm.farmlayer;
public class ExpansionLayer extends com.badlogic.gdx.scenes.scene2d.Group {
}
