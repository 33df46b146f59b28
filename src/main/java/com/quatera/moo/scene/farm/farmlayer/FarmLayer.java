package com.quatera.moo.scene.farm.farmlayer;
public class FarmLayer extends com.badlogic.gdx.scenes.scene2d.Group {
public SquareDecoLayer squareDecoLayer; public com.quatera.moo.scene.farm.FarmScene farmScene;
}
