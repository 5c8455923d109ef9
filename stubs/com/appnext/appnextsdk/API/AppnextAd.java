// Stand-in for the Appnext ad SDK: one ad (the stand-in network serves none; only callers build these).
package com.appnext.appnextsdk.API;

public class AppnextAd {

	private final String adTitle;
	private final String adDescription;
	private final String imageURL;
	private final String adPackage;

	public AppnextAd(String adTitle, String adDescription, String imageURL, String adPackage) {
		this.adTitle = adTitle;
		this.adDescription = adDescription;
		this.imageURL = imageURL;
		this.adPackage = adPackage;
	}

	public String getAdTitle() {
		return adTitle;
	}

	public String getAdDescription() {
		return adDescription;
	}

	public String getImageURL() {
		return imageURL;
	}

	public String getAdPackage() {
		return adPackage;
	}
}
