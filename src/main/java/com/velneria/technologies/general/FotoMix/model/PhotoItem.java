/*
 * Holds one gallery entry: the image path that PhotoPrepareAdapter uses both as its cache key and
 * as the file to decode, an isFirst flag that defaults to false, and an index stored as a String.
 */
package com.velneria.technologies.general.FotoMix.model;

import java.io.Serializable;

public class PhotoItem implements Serializable{
	private String imagePath;
	private boolean isFirst = false;
	private String index;
	
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public boolean isFirst() {
		return isFirst;
	}
	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}
	public String getIndex() {
		return index;
	}
	public void setIndex(String index) {
		this.index = index;
	}
}
