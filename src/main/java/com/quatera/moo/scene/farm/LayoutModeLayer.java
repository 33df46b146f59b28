package com.quatera.moo.scene.farm;
public class LayoutModeLayer extends com.badlogic.gdx.scenes.scene2d.Group {
}
