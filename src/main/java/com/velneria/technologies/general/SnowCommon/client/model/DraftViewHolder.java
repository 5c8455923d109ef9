package com.velneria.technologies.general.SnowCommon.client.model;

import android.widget.ImageView;

/**
 * Views of one collection grid cell.
 */
public class DraftViewHolder {
	public ImageView photo;
	public ImageView cb;
	public ImageView video;
	public ImageView adicon;
}
