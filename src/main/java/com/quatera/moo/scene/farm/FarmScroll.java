package com.quatera.moo.scene.farm;
public class FarmScroll extends com.badlogic.gdx.scenes.scene2d.ui.ScrollPane {
}
