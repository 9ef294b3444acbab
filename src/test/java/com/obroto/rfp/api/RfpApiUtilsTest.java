/*
 * Tests two static helpers of RfpApiUtils. validateDate must accept a CREATED_AT range written as
 * a date and a date-time, and throw UnrecognizedFieldException for an UPDATED_AT range whose start
 * is day/month/year. isUserNotAllowedToCallApi must read the current user from the script context,
 * allow a role the user holds, refuse any other role, and set status 403 on the request.
 */
package com.obroto.rfp.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.cyberix.model.notification.InboundRequest;
import org.cyberix.security.CyberixUser;
import org.cyberix.service.script.Script;
import org.junit.jupiter.api.Test;

import com.obroto.rfp.api.dto.RfpFilterDto;
import com.obroto.rfp.api.exceptions.UnrecognizedFieldException;

class RfpApiUtilsTest {

    @Test
    void checksDateRangeFiltersAndTheCallersRole() {
        RfpFilterDto filter = new RfpFilterDto();
        // A mutable HashMap, so a second filter can be added below.
        filter.setFilters(new HashMap<>(Map.of(RfpApiUtils.CREATED_AT, Map.of("from", "2024-01-01", "to", "2024-01-31 23:59:59"))));
        RfpApiUtils.validateDate(filter, RfpApiUtils.CREATED_AT);
        filter.getFilters().put(RfpApiUtils.UPDATED_AT, Map.of("from", "01/01/2024", "to", "2024-01-31"));
        // Only the filter named by the second argument is checked here, and its "from" uses
        // slashes.
        assertThrows(UnrecognizedFieldException.class, () -> RfpApiUtils.validateDate(filter, RfpApiUtils.UPDATED_AT));

        Map<String, Object> context = new HashMap<>();
        // The user holds only rfpRead.
        context.put(Script.CONTEXT_CURRENT_USER, new CyberixUser("jdupont", "DEFAULT", Set.of("rfpRead")));
        InboundRequest request = new InboundRequest();
        assertFalse(RfpApiUtils.isUserNotAllowedToCallApi(context, request, "rfpRead"));
        assertTrue(RfpApiUtils.isUserNotAllowedToCallApi(context, request, "rfpWrite"));
        // The refused call wrote 403 on the request object.
        assertEquals(403, request.getResponseStatus());
    }
}
