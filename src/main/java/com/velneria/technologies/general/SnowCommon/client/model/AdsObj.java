/*
 * A plain holder with a getter and setter per field and no checks; which fields matter depends on
 * appNextAds. AdsUtil fills the house-ad fields and sets appNextAds to false, and AdsAdapter reads
 * picture, name, actionUrl and appNextAds.
 */
package com.velneria.technologies.general.SnowCommon.client.model;

/**
 * One ad cell on the home screen: an Appnext ad (realAdObj is the AppnextAd) or the house ad
 * (picture and actionUrl).
 */
public class AdsObj {
	private String name;
	private String description;
	private String iconUrl;
	private String packageName;
	private boolean appNextAds;
	private int appNextIndex;
	/**
	 * Typed as Object, so users must cast it back to the ad class they stored.
	 */
	private Object realAdObj;
	/**
	 * A drawable resource id; 0 means none, and AdsAdapter then clears the image.
	 */
	private int picture;
	private String actionUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public boolean isAppNextAds() {
		return appNextAds;
	}

	public void setAppNextAds(boolean appNextAds) {
		this.appNextAds = appNextAds;
	}

	public int getAppNextIndex() {
		return appNextIndex;
	}

	public void setAppNextIndex(int appNextIndex) {
		this.appNextIndex = appNextIndex;
	}

	public Object getRealAdObj() {
		return realAdObj;
	}

	public void setRealAdObj(Object realAdObj) {
		this.realAdObj = realAdObj;
	}

	public int getPicture() {
		return picture;
	}

	public void setPicture(int picture) {
		this.picture = picture;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}
}
