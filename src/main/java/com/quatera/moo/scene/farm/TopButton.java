package com.quatera.moo.scene.farm;
public class TopButton extends com.badlogic.gdx.scenes.scene2d.Group {
}
