package com.quatera.moo.entity.remotedata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.scene.purchase.welcome.layout.WelcomePackageItemIcon;

/**
 * One item of a welcome package as the server lists it: the package it belongs to (package_type,
 * product_id) and the present it grants. present_code is an id sent as a string.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WelcomePackage implements WelcomePackageItemIcon.IWelcomePackage {
    public int package_type;
    public String product_id;
    public int present_type;
    public String present_code;
    public int value;

    /**
     * These three getters let the package icon layout show the item.
     */
    @Override
    public int getPresentType() {
        return present_type;
    }

    @Override
    public String getPresentCode() {
        return present_code;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return " WelcomePackage:{ package_type:" + package_type + " product_id:" + product_id
                + " present_type:" + present_type + " present_code:" + present_code + " value:" + value + " }";
    }
}
