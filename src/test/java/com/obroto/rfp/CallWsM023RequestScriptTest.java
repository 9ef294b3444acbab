/*
 * Covers two input checks that CallWsM023RequestScript makes before any grid-operator call,
 * running it through ScriptRunner with a context built by params. A malformed PRM list must
 * produce one warning, and the report must list the bad ids. A PRM list given together with an rfp
 * id must throw a BusinessException.
 */
package com.obroto.rfp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.service.script.Script;
import org.cyberix.start.ScriptRunner;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs CallWsM023RequestScript (CallWsM023Script) through the start's script runner up to the grid-operator call: the
 * call itself is GridOperatorM023CallTest's.
 */
class CallWsM023RequestScriptTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    /**
     * Every filter the script reads is present, set to an empty string, so only prmList and rfpId
     * change between tests. HashMap keeps the map mutable for the two extra puts.
     */
    private static Map<String, Object> params(String prmList, String rfpId) {
        Map<String, Object> context = new HashMap<>(Map.of("requestType", "MFA", "rfpId", rfpId, "prmStatus", "", "prmList", prmList, "segment", ""));
        context.put("startDate", "");
        context.put("endDate", "");
        return context;
    }

    @Test
    void reportsWronglyFormattedPrmsWithoutCallingTheGridOperator() {
        // Both entries are malformed, yet the result holds a single warning, and the report joins
        // the two ids with ", ".
        Map<String, Object> context = ScriptRunner.run("CallWsM023RequestScript", params("1234;PRM-X", ""));
        assertEquals(1L, ((Number) context.get(Script.JOB_RESULT_NB_WARN)).longValue());
        assertTrue(((String) context.get(Script.JOB_RESULT_REPORT)).contains("1234, PRM-X"), (String) context.get(Script.JOB_RESULT_REPORT));
    }

    @Test
    void refusesAPrmListTogetherWithRfpIds() {
        // A non-empty PRM list plus a non-empty rfpId must be refused before any call is made.
        BusinessException e = assertThrows(BusinessException.class, () -> ScriptRunner.run("CallWsM023RequestScript", params("30000000000011", "12")));
        assertTrue(e.getMessage().contains("cannot be set at the same time"), e.getMessage());
    }
}
