/*
 * Exercises the contract script helpers. The first part tests versioning of a dated custom field
 * on an order item; the second runs date arithmetic, XML parsing and format checks on plain
 * strings. The field part seeds one open-ended version, replaces it from March in a second
 * transaction, and reloads the item in a third to read both versions.
 */
package com.oc.contrat.script.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.cyberix.model.DatePeriod;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.order.OrderItem;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OcContratScriptHelperTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void versionsOrderItemFieldsAndChecksContractData() throws Exception {
        // The second pattern keeps the time of day, so march is 1 March 2024 at 12:00 in the
        // default time zone.
        Date jan = OcContratScriptHelper.stringToDate("01/01/2024", "dd/MM/yyyy");
        Date march = OcContratScriptHelper.stringToDate("01/03/2024 12:00", "dd/MM/yyyy HH:mm");
        OrderItem item = Jpa.inNewTransaction(() -> {
            OrderItem o = new OrderItem();
            o.setCode("OI-" + System.nanoTime());
            // The first version holds value 6 from 1 January 2024 to the helper's open end date,
            // at priority 0.
            o.setCfValue("cf_oi_puissance", new DatePeriod(jan, OcContratScriptHelper.getEndDatePeriode()), 0, "6");
            Jpa.entityManager().persist(o);
            return o;
        });
        Jpa.inNewTransaction(() -> {
            OcContratScriptHelper.createOrUpdateCfValue(Jpa.entityManager().find(OrderItem.class, item.getId()), "cf_oi_puissance", "9", march);
            return null;
        });
        List<CustomFieldValue> versions = Jpa.inNewTransaction(
                () -> Jpa.entityManager().find(OrderItem.class, item.getId()).getCfValues().getValuesByCode().get("cf_oi_puissance"));
        // The version list comes back in no given order, so it is sorted by start date before
        // indexing.
        versions.sort(Comparator.comparing(v -> v.getPeriod().getFrom()));
        assertEquals("6", versions.get(0).getValue());
        assertEquals(jan, versions.get(0).getPeriod().getFrom());
        // The old version closes 30 seconds before the new one opens, so 12:00 on 1 March gives an
        // end of 11:59:30.
        assertEquals(new Date(march.getTime() - 30_000), versions.get(0).getPeriod().getTo());
        assertEquals("9", versions.get(1).getValue());
        assertEquals(march, versions.get(1).getPeriod().getFrom());
        assertEquals("9", Jpa.inNewTransaction(() -> Jpa.entityManager().find(OrderItem.class, item.getId()).getCfValue("cf_oi_puissance", new Date())));

        // Adding one MONTH to 1 February 2024 is expected to print as 29/02/2024, the leap day
        // just before 1 March. Likewise, one year from 1 January 2024 ends on 31 December 2024.
        assertEquals("29/02/2024", OcContratScriptHelper.dateToString(OcContratScriptHelper.addDate(OcContratScriptHelper.stringToDate("01/02/2024", "dd/MM/yyyy"), "MONTH", 1), "dd/MM/yyyy"));
        assertEquals("31/12/2024", OcContratScriptHelper.dateToString(OcContratScriptHelper.getNextYears(jan), "dd/MM/yyyy"));
        assertEquals(jan, OcContratScriptHelper.least(march, jan));
        assertEquals("PDL-1", OcContratScriptHelper.convertStringToXMLDocument("<contrat><pdl>PDL-1</pdl></contrat>")
                .getElementsByTagName("pdl").item(0).getTextContent());
        // The customer number check accepts three letters before the digits and rejects two. A
        // mail address needs a dotted domain, a spaced mobile number passes, and 'oui' is not
        // taken as a boolean.
        assertTrue(OcContratScriptHelper.isNumClient("ABC123-456-789"));
        assertFalse(OcContratScriptHelper.isNumClient("AB123-456-789"));
        assertTrue(OcContratScriptHelper.isValidateMail("jean.dupont@exemple.fr"));
        assertFalse(OcContratScriptHelper.isValidateMail("jean.dupont@exemple"));
        assertTrue(OcContratScriptHelper.isNumPhone("06 12 34 56 78"));
        assertFalse(OcContratScriptHelper.isBoolean("oui"));
    }
}
