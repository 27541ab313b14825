/*
 * Immutable size and link pair, parsed from and written to JSON with keys "size" and "link", both
 * required when parsing.
 */
package com.lge.retailmode.content;

import org.json.JSONException;
import org.json.JSONObject;

public class RetailData {
	public final long size;
	public final String url;

	public RetailData(JSONObject object) throws JSONException {
		size = object.getLong("size");
		url = object.getString("link");
	}

	public RetailData(long size, String url) {
		this.size = size;
		this.url = url;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject result = new JSONObject();
		result.put("link", url);
		result.put("size", size);
		return result;
	}
}
