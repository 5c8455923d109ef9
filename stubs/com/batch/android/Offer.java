// Stand-in for the Batch unlock SDK: a redeemed offer and its features.
package com.batch.android;

import java.util.List;

public final class Offer {

	private final String offerReference;
	private final List<Feature> features;

	public Offer(String offerReference, List<Feature> features) {
		this.offerReference = offerReference;
		this.features = features;
	}

	public String getOfferReference() {
		return offerReference;
	}

	public List<Feature> getFeatures() {
		return features;
	}
}
