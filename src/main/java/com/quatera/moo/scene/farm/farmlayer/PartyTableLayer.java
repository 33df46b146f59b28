package com.quatera.moo.scene.farm.farmlayer;
public class PartyTableLayer extends com.badlogic.gdx.scenes.scene2d.Group {
}
