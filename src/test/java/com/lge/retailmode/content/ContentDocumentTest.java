/*
 * Checks ContentDocument's JSON handling without Robolectric. A document is parsed, exported and
 * parsed again, and the checked fields of models, contents, retail entries and the region and
 * language tables must come back unchanged. Optional keys (region, op and advanced on a model
 * entry, retail on a content) must stay absent on export when absent on input. A missing required
 * key must throw JSONException.
 */
package com.lge.retailmode.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class ContentDocumentTest {
	/**
	 * Content 1's size, 3000000000, is above Integer.MAX_VALUE (2147483647), so the round trip
	 * shows that size is kept as a long.
	 */
	private static final String DOCUMENT = "{"
			+ "\"model\": [{\"m\": \"H870\", \"content\": [{\"region\": 1, \"op\": \"Vodafone\", \"lang\": 2, \"advanced\": \"Demo\", \"data\": 1}, {\"lang\": 1, \"data\": 2}]}],"
			+ "\"content\": [{\"id\": 1, \"name\": \"Europe\", \"size\": 3000000000, \"version\": 3, \"link\": \"content/eu.apk\", \"retail\": 7},"
			+ "{\"id\": 2, \"name\": \"Plain\", \"size\": 10, \"version\": 1, \"link\": \"content/plain.apk\"}],"
			+ "\"retail\": [{\"id\": 7, \"size\": 548, \"link\": \"retail/retail.apk\"}],"
			+ "\"region\": [{\"id\": 1, \"name\": \"Europe\"}],"
			+ "\"lang\": [{\"id\": 1, \"name\": \"English\"}, {\"id\": 2, \"name\": \"Korean\"}]}";

	@Test
	public void exportParsesBackToTheSameContent() throws Exception {
		ContentDocument doc = new ContentDocument(new ContentDocument(DOCUMENT).exportToJSON().toString());

		ModelData full = doc.models.get("H870").get(0);
		assertEquals(1, full.regionId);
		assertEquals("Vodafone", full.operator);
		assertEquals(2, full.lang);
		assertEquals("Demo", full.advanced);
		assertEquals(1, full.contentId);
		ModelData plain = doc.models.get("H870").get(1);
		// A model entry without region reads as ModelData.UNKNOWN_REGION, and without op or
		// advanced as null.
		assertEquals(ModelData.UNKNOWN_REGION, plain.regionId);
		assertNull(plain.operator);
		assertNull(plain.advanced);

		ContentData content = doc.content.get(1);
		assertEquals("Europe", content.name);
		assertEquals(3000000000L, content.size);
		assertEquals(3, content.version);
		assertEquals("content/eu.apk", content.url);
		assertEquals(7, content.retailId);
		assertEquals(ContentData.RETAIL_UNKNOW, doc.content.get(2).retailId);
		assertEquals(548, doc.retail.get(7).size);
		assertEquals("retail/retail.apk", doc.retail.get(7).url);
		assertEquals("Europe", doc.region.get(1));
		assertEquals("Korean", doc.language.get(2));
	}

	@Test
	public void absentOptionalKeysStayAbsent() throws Exception {
		ContentDocument doc = new ContentDocument(DOCUMENT);
		JSONObject model = doc.models.get("H870").get(1).toJSONObject();
		assertFalse(model.has("region"));
		assertFalse(model.has("op"));
		assertFalse(model.has("advanced"));
		assertFalse(doc.content.get(2).toJSONObject().has("retail"));
	}

	@Test
	public void missingRequiredKeysThrow() {
		assertThrows(JSONException.class, () -> new ContentData(new JSONObject("{\"name\": \"n\", \"size\": 1, \"version\": 1}")));
		assertThrows(JSONException.class, () -> new ModelData(new JSONObject("{\"region\": 1, \"lang\": 1}")));
		assertThrows(JSONException.class, () -> new RetailData(new JSONObject("{\"link\": \"l\"}")));
		// Renaming the lang table's key to language leaves a required table missing, so the whole
		// document fails to parse.
		assertThrows(JSONException.class, () -> new ContentDocument(DOCUMENT.replace("\"lang\": [", "\"language\": [")));
	}
}
