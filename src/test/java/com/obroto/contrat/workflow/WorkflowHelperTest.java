/*
 * Checks WorkflowHelper's versioning of an order item's custom field: a new value from a date ends
 * the former one before that date, for values stored with or without a period, and getLastCfValue
 * returns the newest value.
 */
package com.obroto.contrat.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.cyberix.model.DatePeriod;
import org.cyberix.model.order.OrderItem;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.obroto.contrat.ObrotoContratHelper;

/** WorkflowHelper's update of an order item's custom-field value: the former value is closed, the new one opened. */
class WorkflowHelperTest {

    /**
     * One day in milliseconds, as a long so that products such as 92 * DAY do not overflow int.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void closesTheFormerValueJustBeforeTheNewOne() {
        Date march = new Date(1709251200000L); // 2024-03-01
        // 92 days after 1 March 2024 (31 + 30 + 31) is 1 June 2024.
        Date june = new Date(march.getTime() + 92 * DAY);
        OrderItem item = new OrderItem();
        // MES is valid from 1 March up to the end date given by ObrotoContratHelper, with priority
        // 0.
        item.setCfValue("cf_orderit_request_code", new DatePeriod(march, ObrotoContratHelper.getEndDatePeriode()), 0, "MES");

        WorkflowHelper.createOrUpdateCfValue(item, "cf_orderit_request_code", "MCT", june);

        // On 31 March, which is before June, the former value MES is still read.
        assertEquals("MES", item.getCfValue("cf_orderit_request_code", new Date(march.getTime() + 30 * DAY)));
        // On 2 June the new value MCT is read.
        assertEquals("MCT", item.getCfValue("cf_orderit_request_code", new Date(june.getTime() + DAY)));
        assertEquals("MCT", WorkflowHelper.getLastCfValue(item.getCfValues(), "cf_orderit_request_code").getValue());
    }

    @Test
    void readsAndClosesAValueStoredWithoutPeriod() {
        Date june = new Date(1717200000000L); // 2024-06-01
        OrderItem item = new OrderItem();
        // A value without a period and a versioned one from June: the last value is the versioned
        // MCT.
        item.setCfValue("cf_orderit_request_code", "MES");
        item.setCfValue("cf_orderit_request_code", new DatePeriod(june, ObrotoContratHelper.getEndDatePeriode()), 0, "MCT");
        assertEquals("MCT", WorkflowHelper.getLastCfValue(item.getCfValues(), "cf_orderit_request_code").getValue());

        OrderItem unversioned = new OrderItem();
        unversioned.setCfValue("cf_orderit_request_code", "MES");
        // The value without a period is updated from June.
        WorkflowHelper.createOrUpdateCfValue(unversioned, "cf_orderit_request_code", "MCT", june);

        // On 31 May the value stored without a period is still read, so the update has given it an
        // end instead of dropping it.
        assertEquals("MES", unversioned.getCfValue("cf_orderit_request_code", new Date(june.getTime() - DAY)));
        assertEquals("MCT", unversioned.getCfValue("cf_orderit_request_code", new Date(june.getTime() + DAY)));
        assertEquals("MCT", WorkflowHelper.getLastCfValue(unversioned.getCfValues(), "cf_orderit_request_code").getValue());
    }
}
