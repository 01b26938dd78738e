package com.batch.android;

/**
 * Stand-in for the offer service's listener: told of an offer redeemed for this user.
 */
public interface BatchUnlockListener {

    void onRedeemAutomaticOffer(Offer offer);
}
