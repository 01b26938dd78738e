package com.batch.android;

import java.util.List;

/**
 * Stand-in for an offer of the offer service: the features it unlocks.
 */
public class Offer {

    private final List<String> features;

    public Offer(List<String> features) {
        this.features = features;
    }

    public boolean hasFeatures() {
        return !features.isEmpty();
    }
}
