package com.quatera.moo.scene.farm;
public class FarmScene extends com.quatera.moo.framework.SceneObject {
public FarmScene(com.quatera.moo.framework.RootStage r){super(r);}
public com.quatera.moo.logic.StoryManager storyManager;
public MainStatus mainStatus; public IconLayer iconLayer; public com.quatera.moo.scene.farm.farmlayer.FarmLayer farmLayer;
public com.quatera.moo.scene.farm.home.HomeScene homeScene; public LayoutModeLayer layoutModeLayer;
public com.quatera.moo.scene.farm.nyoro.NyoroIslandScene nyoroIslandScene; public FarmScroll scroll; public FarmLogic farmLogic;
protected void init(com.badlogic.gdx.scenes.scene2d.Group g){} protected void dispose(){}
}
