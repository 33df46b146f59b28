package com.quatera.moo.scene.farm.farmlayer;
public class StoryTalkLayer extends com.badlogic.gdx.scenes.scene2d.Group {
}
