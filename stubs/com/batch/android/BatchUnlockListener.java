// Stand-in for the Batch unlock SDK: told when an offer is redeemed (the stand-in never redeems one).
package com.batch.android;

public interface BatchUnlockListener {

	void onRedeemAutomaticOffer(Offer offer);
}
