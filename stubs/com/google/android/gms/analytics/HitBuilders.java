/*
 * Stand-in for Google Analytics' hit builders: an event hit is the map of its fields.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {
	public static class EventBuilder {
		/**
		 * Keys are plain names here; the real builder uses hit parameters such as &ec.
		 */
		private final Map<String, String> mFields = new LinkedHashMap<String, String>();

		public EventBuilder setCategory(String category) {
			mFields.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			mFields.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			mFields.put("label", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			mFields.put("value", Long.toString(value));
			return this;
		}

		public Map<String, String> build() {
			return new LinkedHashMap<String, String>(mFields);
		}
	}
}
