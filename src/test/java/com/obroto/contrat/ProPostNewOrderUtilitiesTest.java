/*
 * Boots the platform once, stores a list-type custom field template, then feeds text values to
 * each typed setter of ProPostNewOrderUtilities on an unsaved Subscription and checks the
 * converted values. It also checks that an unknown list value and a non-numeric long each fail
 * with a BusinessException whose message is ERR_ followed by the upper-cased field code.
 */
package com.obroto.contrat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProPostNewOrderUtilitiesTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void writesTextValuesIntoTypedFields() {
        CustomFieldTemplate segment = new CustomFieldTemplate();
        segment.setCode("cf_sub_segment_pro");
        segment.setAppliesTo("Subscription");
        segment.setListValues(Map.of("C4", "C4", "C5", "C5"));
        // The template is merged in its own committed transaction, so setListCf can check C5
        // against its list values for the Subscription entity. C3 is not in that list and is
        // refused below.
        Jpa.inNewTransaction(() -> Jpa.entityManager().merge(segment));

        Subscription sub = new Subscription();
        sub.setCfValue("cf_sub_old", "x");
        // Surrounding blanks are trimmed, so the text becomes the Long 12000.
        ProPostNewOrderUtilities.setLongCf(sub, "cf_sub_annual_consumption", " 12000 ");
        ProPostNewOrderUtilities.setDateCf(sub, "cf_sub_date_debut", "2024/03/15");
        ProPostNewOrderUtilities.setListCf(sub, "cf_sub_segment_pro", "C5", "Subscription");
        ProPostNewOrderUtilities.setBooleanCf(sub, "cf_sub_green", "TRUE", true);
        // The text NULL clears the value x set above, and the empty string below leaves
        // cf_sub_ratio without a value.
        ProPostNewOrderUtilities.setStringCf(sub, "cf_sub_old", "NULL", false);
        ProPostNewOrderUtilities.setDoubleCf(sub, "cf_sub_ratio", "", false);

        assertEquals(12000L, sub.getCfValue("cf_sub_annual_consumption"));
        assertEquals("2024-03-15", new java.text.SimpleDateFormat("yyyy-MM-dd").format(sub.getCfValue("cf_sub_date_debut")));
        assertEquals("C5", sub.getCfValue("cf_sub_segment_pro"));
        List<CustomFieldValue> green = sub.getCfValues().getValuesByCode().get("cf_sub_green");
        assertEquals(1, green.size());
        assertEquals(Boolean.TRUE, green.get(0).getValue());
        assertNull(sub.getCfValue("cf_sub_old"));
        assertNull(sub.getCfValue("cf_sub_ratio"));

        // Example: the code cf_sub_segment_pro gives the message ERR_CF_SUB_SEGMENT_PRO.
        assertEquals("ERR_CF_SUB_SEGMENT_PRO", assertThrows(BusinessException.class,
                () -> ProPostNewOrderUtilities.setListCf(sub, "cf_sub_segment_pro", "C3", "Subscription")).getMessage());
        assertEquals("ERR_CF_SUB_ANNUAL_CONSUMPTION", assertThrows(BusinessException.class,
                () -> ProPostNewOrderUtilities.setLongCf(sub, "cf_sub_annual_consumption", "12k")).getMessage());
    }
}
