package com.velneria.technologies.general.SnowCommon.common.util;

import com.velneria.technologies.general.SnowCommon.HomeActivity;
import com.velneria.technologies.general.SnowCommon.client.model.AdsObj;
import com.velneria.technologies.general.SnowCommon.common.FilterItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the home screen's default ad lists from the app's house ad.
 */
public class AdsUtil {

	/** A new list holding the house ad from home.getDefaultItem(). */
	public static List<AdsObj> generateAds(HomeActivity home) {
		// Each call makes a new AdsObj, so two lists built here share no ad objects.
		FilterItem item = home.getDefaultItem();
		AdsObj obj = new AdsObj();
		obj.setName(item.getFilterName());
		obj.setDescription(item.getDescription());
		obj.setPicture(item.getPicture());
		obj.setActionUrl(item.getActionurl());
		// false sends clicks to actionUrl rather than to Appnext.
		obj.setAppNextAds(false);
		List<AdsObj> list = new ArrayList<AdsObj>();
		list.add(obj);
		return list;
	}

	/** Lists "small" and "big", each a separate list, since the home screen changes "big". */
	public static HashMap<String, List<AdsObj>> generateAds1(HomeActivity home) {
		HashMap<String, List<AdsObj>> map = new HashMap<String, List<AdsObj>>();
		map.put("small", generateAds(home));
		map.put("big", generateAds(home));
		return map;
	}
}
