// Stand-in for the Batch unlock SDK: an unlocked feature.
package com.batch.android;

public final class Feature {

	private final String reference;
	private final String value;

	public Feature(String reference, String value) {
		this.reference = reference;
		this.value = value;
	}

	public String getReference() {
		return reference;
	}

	public String getValue() {
		return value;
	}
}
