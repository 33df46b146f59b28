package com.quatera.moo.scene.farm.farmlayer;
public class SquareDecoLayer extends com.badlogic.gdx.scenes.scene2d.Group {
}
