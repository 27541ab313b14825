/*
 * One row in a model's content list. It pairs an optional region, operator and advanced value with
 * a required language and a required "data" value, which is held as contentId. Missing region
 * becomes UNKNOWN_REGION, and missing op or advanced becomes null. toJSONObject omits those same
 * absent values, so rows round-trip.
 */
package com.lge.retailmode.content;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelData {
	public static final int UNKNOWN_REGION = -1;

	public int regionId;
	public String operator;
	public int lang;
	public String advanced;
	public int contentId;

	public ModelData(JSONObject object) throws JSONException {
		regionId = object.has("region") ? object.getInt("region") : UNKNOWN_REGION;
		operator = object.has("op") ? object.getString("op") : null;
		// lang and data are required, and their absence throws JSONException.
		lang = object.getInt("lang");
		advanced = object.has("advanced") ? object.getString("advanced") : null;
		contentId = object.getInt("data");
	}

	public ModelData(int regionId, String operator, int lang, String advanced, int contentId) {
		this.regionId = regionId;
		this.operator = operator;
		this.lang = lang;
		this.advanced = advanced;
		this.contentId = contentId;
	}

	public JSONObject toJSONObject() throws  JSONException {
		JSONObject result = new JSONObject();
		if(regionId != UNKNOWN_REGION) {
			result.put("region", regionId);
		}
		if(operator != null) {
			result.put("op", operator);
		}
		result.put("lang", lang);
		if(advanced != null){
			result.put("advanced", advanced);
		}
		result.put("data", contentId);
		return result;
	}
}
