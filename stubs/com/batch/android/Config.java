// Stand-in for the Batch unlock SDK: its configuration (the API key goes nowhere).
package com.batch.android;

public final class Config {

	public Config(String apiKey) {
	}
}
