package com.obroto.contrat.webservice.neworder;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.JsonElement;

/**
 * Helpers for reading the JSON answers of the order web services.
 */
public class NewOrderUtils {

	private NewOrderUtils() {
	}

	/**
	 * True when the element is present, not JSON null, and not a blank text value.
	 */
	public static boolean isNotBlankJson(JsonElement element) {
		if (element == null || element.isJsonNull()) {
			return false;
		}
		// Objects and arrays count as present even when empty; only a primitive value is checked
		// for blank text.
		return !element.isJsonPrimitive() || StringUtils.isNotBlank(element.getAsString());
	}
}
