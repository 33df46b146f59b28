package com.quatera.moo.scene.farm;
public class FarmLogic {
}
