package com.quatera.moo.scene.farm;
public class EffectLayer extends com.badlogic.gdx.scenes.scene2d.Group {
}
