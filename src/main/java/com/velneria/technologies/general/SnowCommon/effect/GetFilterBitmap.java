package com.velneria.technologies.general.SnowCommon.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class GetFilterBitmap {

	/**
	 * Decodes the drawable named name; null when there is none. Every caller passes false for
	 * isThumb, which changes nothing.
	 */
	public static Bitmap getEffectBitmap(Context context, String name, boolean isThumb) {
		int id = context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
		// getIdentifier gives 0 when the package has no drawable by that name.
		if (id == 0) {
			return null;
		}
		return BitmapFactory.decodeResource(context.getResources(), id);
	}
}
