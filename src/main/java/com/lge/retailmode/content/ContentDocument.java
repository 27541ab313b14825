/*
 * Parses a whole catalogue JSON string into five lookup maps and serialises them back to the same
 * layout. The maps hold model content lists by model name, content and retail entries by id, and
 * region and language names by id. The constructor requires all five top-level arrays and throws
 * JSONException if any is missing. Duplicate ids or model names keep only the last entry. Export
 * walks HashMaps, so array order can differ from the input.
 */
package com.lge.retailmode.content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentDocument {
	public final Map<String, List<ModelData>> models = new HashMap<String, List<ModelData>>();
	public final Map<Integer, ContentData> content = new HashMap<Integer, ContentData>();
	public final Map<Integer, RetailData> retail = new HashMap<Integer, RetailData>();
	public final Map<Integer, String> region = new HashMap<Integer, String>();
	public final Map<Integer, String> language = new HashMap<Integer, String>();

	public ContentDocument(String data) throws JSONException {
		JSONObject doc = new JSONObject(data);

		JSONArray elements = doc.getJSONArray("model");
		for(int i = 0; i < elements.length(); i++) {
			JSONObject el = elements.getJSONObject(i);
			List<ModelData> list = new ArrayList<ModelData>();
			// The list is placed in the map before it is filled. A later element with the same "m"
			// replaces it entirely.
			models.put(el.getString("m"), list);
			JSONArray content = el.getJSONArray("content");
			for(int j = 0; j < content.length(); j++) {
				list.add(new ModelData(content.getJSONObject(j)));
			}
		}

		elements = doc.getJSONArray("content");
		for(int i = 0; i < elements.length(); i++) {
			JSONObject el = elements.getJSONObject(i);
			// The id becomes the map key and is not stored in ContentData. createContent writes it
			// back on export.
			content.put(el.getInt("id"), new ContentData(el));
		}

		elements = doc.getJSONArray("retail");
		for(int i = 0; i < elements.length(); i++) {
			JSONObject el = elements.getJSONObject(i);
			retail.put(el.getInt("id"), new RetailData(el));
		}

		elements = doc.getJSONArray("region");
		for(int i = 0; i < elements.length(); i++) {
			JSONObject el = elements.getJSONObject(i);
			region.put(el.getInt("id"), el.getString("name"));
		}

		elements = doc.getJSONArray("lang");
		for(int i = 0; i < elements.length(); i++) {
			JSONObject el = elements.getJSONObject(i);
			language.put(el.getInt("id"), el.getString("name"));
		}
	}

	/**
	 * Any failure while building returns null instead of a partial object.
	 */
	public JSONObject exportToJSON() {
		JSONObject result = new JSONObject();

		try {
			result.put("model", createModel());
			result.put("content", createContent());
			result.put("retail", createRetail());
			result.put("region", createRegion());
			result.put("lang", createLanguage());
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Each model becomes {"m": name, "content": [rows]}, mirroring the parsed layout.
	 */
	private JSONArray createModel() throws JSONException {
		JSONArray result = new JSONArray();
		Set<String> keys = models.keySet();
		for(String k : keys) {
			JSONObject object = new JSONObject();
			object.put("m", k);
			JSONArray array = new JSONArray();
			List<ModelData> list = models.get(k);
			for(ModelData m : list) {
				array.put(m.toJSONObject());
			}
			object.put("content", array);
			result.put(object);
		}
		return result;
	}

	private JSONArray createContent() throws JSONException {
		JSONArray result = new JSONArray();
		Set<Integer> keys = content.keySet();
		for(Integer k : keys) {
			JSONObject object = content.get(k).toJSONObject();
			// Re-adds the id that parsing moved out of the entry into the map key.
			object.put("id", k);
			result.put(object);
		}
		return result;
	}

	private JSONArray createRetail() throws JSONException {
		JSONArray result = new JSONArray();
		Set<Integer> keys = retail.keySet();
		for(Integer k : keys) {
			JSONObject object = retail.get(k).toJSONObject();
			object.put("id", k);
			result.put(object);
		}
		return result;
	}

	/**
	 * Region and language entries are rebuilt as {"id", "name"} pairs from plain strings.
	 */
	private JSONArray createRegion() throws JSONException {
		JSONArray result = new JSONArray();
		Set<Integer> keys = region.keySet();
		for(Integer k : keys) {
			JSONObject object = new JSONObject();
			object.put("id", k);
			object.put("name", region.get(k));
			result.put(object);
		}
		return result;
	}

	private JSONArray createLanguage() throws JSONException {
		JSONArray result = new JSONArray();
		Set<Integer> keys = language.keySet();
		for(Integer k : keys) {
			JSONObject object = new JSONObject();
			object.put("id", k);
			object.put("name", language.get(k));
			result.put(object);
		}
		return result;
	}
}
