package com.quatera.moo.scene.farm.farmlayer;
public class NyoroShipLayer extends com.badlogic.gdx.scenes.scene2d.Group {
}
