// Stand-in for the Supersonic SDK (com.supersonic.mediationsdk.model): a reward placement.
package com.supersonic.mediationsdk.model;

public class Placement {
    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }

    public String getPlacementName() {
        return placementName;
    }
}
