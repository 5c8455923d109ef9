/*
 * Checks that WeChat is installed, decodes the file, wraps it in an image message with a small PNG
 * thumbnail and sends it as a chat request; every path finishes the activity.
 */
package com.velneria.technologies.general.SnowCommon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.ByteArrayOutputStream;

/**
 * Sends the image named by the extra "resultPath" to a WeChat chat through the application's
 * registered API, then finishes. Has no layout.
 */
public class WechatShareActivity extends Activity {
	/** Longer side of the thumbnail sent with the image, in pixels. */
	private static final int THUMB_SIZE = 150;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = SnapCommonApplication.instance.api;
		if (!api.isWXAppInstalled()) {
			Toast.makeText(this, "WeChat is not installed", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Bitmap bmp = BitmapFactory.decodeFile(getIntent().getStringExtra("resultPath"));
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
		msg.thumbData = thumbData(bmp);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time gives each request its own transaction name.
		req.transaction = "img" + System.currentTimeMillis();
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
		finish();
	}

	private byte[] thumbData(Bitmap bmp) {
		// Scales so the longer side becomes THUMB_SIZE: 3000 x 2000 gives rate 0.05 and a 150 x
		// 100 thumbnail; Math.max(1, ...) stops a very thin side from rounding to 0, which
		// createScaledBitmap rejects.
		float rate = (float) THUMB_SIZE / Math.max(bmp.getWidth(), bmp.getHeight());
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * rate)),
				Math.max(1, (int) (bmp.getHeight() * rate)), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so quality 100 has no effect.
		thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
