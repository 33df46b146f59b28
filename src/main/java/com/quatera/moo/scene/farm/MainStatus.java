package com.quatera.moo.scene.farm;
public class MainStatus extends com.badlogic.gdx.scenes.scene2d.Group {
}
