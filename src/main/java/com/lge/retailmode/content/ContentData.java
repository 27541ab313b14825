/*
 * One content entry, read from and written to a JSON object with keys name, size, version, link
 * and an optional retail. A retailId of RETAIL_UNKNOW marks a missing retail key. toJSONObject
 * then omits the key, so the field round-trips.
 */
package com.lge.retailmode.content;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentData {
	public static final int RETAIL_UNKNOW = -1;

	public String name;
	public long size;
	public int version;
	public String url;
	public int retailId;

	public ContentData(JSONObject object) throws JSONException {
		name = object.getString("name");
		size = object.getLong("size");
		version = object.getInt("version");
		url = object.getString("link");
		// Only retail is optional. Any other missing key makes getX throw JSONException.
		retailId = object.has("retail") ? object.getInt("retail") : RETAIL_UNKNOW;
	}

	public ContentData(String name, long size, int version, String url, int retailId) {
		this.name = name;
		this.size = size;
		this.version = version;
		this.url = url;
		this.retailId = retailId;
	}

	public ContentData(String name, long size, int version, String url) {
		this.name = name;
		this.size = size;
		this.version = version;
		this.url = url;
		this.retailId = RETAIL_UNKNOW;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("name", name);
		object.put("size", size);
		object.put("version", version);
		object.put("link", url);
		// An entry whose retail key really is -1 is also dropped on export, since it matches the
		// marker.
		if(retailId != RETAIL_UNKNOW) {
			object.put("retail", retailId);
		}
		return object;
	}
}
