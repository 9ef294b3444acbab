/*
 * Checks that JsonUtility.mapStringToJson yields a tree whose nested values can be read, maps
 * blank text to a JSON null, and throws BusinessException on truncated JSON.
 */
package com.obroto.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.cyberix.admin.exception.BusinessException;
import org.junit.jupiter.api.Test;

class JsonUtilityTest {

    @Test
    void parsesJsonTextAndRejectsBrokenText() throws Exception {
        assertEquals(9, JsonUtility.mapStringToJson("{\"pdl\":{\"puissance\":9}}").getAsJsonObject()
                .getAsJsonObject("pdl").get("puissance").getAsInt());
        assertTrue(JsonUtility.mapStringToJson(" ").isJsonNull());
        assertThrows(BusinessException.class, () -> JsonUtility.mapStringToJson("{\"pdl\":"));
    }
}
