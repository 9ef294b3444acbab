/*
 * Turns a JSON string into a Gson element, mapping parse failures to BusinessException.
 */
package com.obroto.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import org.cyberix.admin.exception.BusinessException;

public final class JsonUtility {

  private JsonUtility() {
  }

  public static JsonElement mapStringToJson(String stringJson) throws BusinessException {
    try {
      // Null or blank input yields JsonNull instead of a parse error.
      if (stringJson == null || stringJson.isBlank()) {
        return JsonNull.INSTANCE;
      }
      return new JsonParser().parse(stringJson);
    } catch (JsonSyntaxException e) {
      throw new BusinessException("Impossible to parse JSON string", e);
    }
  }
}
