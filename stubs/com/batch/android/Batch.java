// Stand-in for the Batch unlock SDK: a purchase service that answers unpaid (nothing to restore, no offer redeemed).
package com.batch.android;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public final class Batch {

	private Batch() {
	}

	public static void setConfig(Config config) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onNewIntent(Activity activity, Intent intent) {
	}

	public static final class Ads {

		private Ads() {
		}

		public static void setAutoLoad(boolean autoLoad) {
		}
	}

	public static final class Unlock {

		private Unlock() {
		}

		/** This stand-in redeems no offer, so the listener is never called. */
		public static void setUnlockListener(BatchUnlockListener listener) {
		}

		/** Nothing was bought: succeeds at once with no features. */
		public static void restore(BatchRestoreListener listener) {
			listener.onRestoreSucceed(new ArrayList<Feature>());
		}
	}
}
