// Stand-in for the WeChat SDK: hands out an API for a machine without WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			/** WeChat is not installed here. */
			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			/** Nothing can take the request. */
			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
