package com.quatera.moo.scene.farm.farmlayer.sdeco;
public class SquareDecoObject extends com.badlogic.gdx.scenes.scene2d.Group {
}
