// Stand-in for the Batch unlock SDK: why a restore failed.
package com.batch.android;

public enum FailReason {
	NETWORK_ERROR,
	UNEXPECTED_ERROR
}
