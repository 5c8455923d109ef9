// Stand-in for the Batch unlock SDK: result of restoring earlier purchases.
package com.batch.android;

import java.util.List;

public interface BatchRestoreListener {

	void onRestoreSucceed(List<Feature> features);

	void onRestoreFailed(FailReason reason);
}
