package com.quatera.moo.scene.farm;
public class IconLayer extends com.badlogic.gdx.scenes.scene2d.Group {
public enum Mode {FARM, HOME}
public FarmIconLayer farmIconLayer; public HomeIconLayer homeIconLayer;
public static class FarmIconLayer extends com.badlogic.gdx.scenes.scene2d.Group {}
public static class HomeIconLayer extends com.badlogic.gdx.scenes.scene2d.Group {}
}
