package com.quatera.moo.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.entity.remotedata.WelcomePackage;

/**
 * SessionData starts with an empty instance, so the item list is never null before the first
 * fetch.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WelcomePackageRes extends ApiResponse {
    public WelcomePackage[] welcomePackageItems = new WelcomePackage[0];
    /**
     * Product ids of the packages already bought.
     */
    public String[] purchasedPackages = new String[0];
}
