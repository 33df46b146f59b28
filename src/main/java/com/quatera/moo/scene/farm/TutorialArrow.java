package com.quatera.moo.scene.farm;
public class TutorialArrow extends com.badlogic.gdx.scenes.scene2d.Group {
}
