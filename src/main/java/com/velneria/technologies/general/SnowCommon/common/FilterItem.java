package com.velneria.technologies.general.SnowCommon.common;

/**
 * One promoted item: the house ad on the home screen or an ad entry in the collection.
 */
public class FilterItem {
	private String filterName;
	/**
	 * Drawable resource id, copied into AdsObj's picture.
	 */
	private int picture;
	/**
	 * Link copied into AdsObj's actionUrl and opened on click.
	 */
	private String actionurl;
	private String description;

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public int getPicture() {
		return picture;
	}

	public void setPicture(int picture) {
		this.picture = picture;
	}

	public String getActionurl() {
		return actionurl;
	}

	public void setActionurl(String actionurl) {
		this.actionurl = actionurl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
