// Stand-in for the WeChat SDK: WeChat is not installed on this machine, and the stand-in says so.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);
}
