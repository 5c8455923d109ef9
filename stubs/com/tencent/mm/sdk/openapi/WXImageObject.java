// Stand-in for the WeChat SDK: an image to send (nothing is sent, so the picture is not kept).
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXImageObject implements IMediaObject {

	public WXImageObject(Bitmap bitmap) {
	}
}
