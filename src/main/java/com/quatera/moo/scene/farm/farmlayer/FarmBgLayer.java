package com.quatera.moo.scene.farm.farmlayer;
public class FarmBgLayer extends com.badlogic.gdx.scenes.scene2d.Group {
}
