/*
 * Builds an export record from in-memory entities only, with no platform boot or database, and
 * checks how each fill step carries custom fields into the record. The constructor takes the
 * invoice, the point of delivery, an empty JSON object and a code. fillGeneralInfo,
 * fillContractInfo, fillTechnicalInfo and fillOriginalInvoiceReference each return the model, so
 * they chain. The assertions then read each section back.
 */
package com.cytemex.job.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.cyberix.model.Auditable;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.Subscription;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;

class ExportSapModelTest {

    /**
     * Builds midnight in the system default zone for the given calendar day, so the same local day
     * comes back when it is formatted in that zone.
     */
    private static Date day(int year, int month, int day) {
        return Date.from(LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Test
    void fillsTheExportRecordSectionBySection() {
        Invoice invoice = new Invoice();
        invoice.setInvoiceNumber("FA2024000123");
        Auditable auditable = new Auditable();
        auditable.setCreated(day(2024, 3, 5));
        invoice.setAuditable(auditable);
        invoice.setCfValue("cf_sub_cc_sap", "CC-778");
        invoice.setCfValue("cf_inv_date_fin_operation", day(2024, 2, 29));

        PointOfDeliveryElec pod = new PointOfDeliveryElec();
        pod.setPrmSegment("C4");
        // There are two versioned values of cf_pod_elec_fta, each with its own period and a
        // priority of 0 or 1. The tariff assertion expects LU, which is the value of the later
        // period with priority 1.
        pod.setCfValue("cf_pod_elec_fta", new DatePeriod(day(2023, 1, 1), day(2023, 12, 31)), 0, "CU4");
        pod.setCfValue("cf_pod_elec_fta", new DatePeriod(day(2024, 1, 1), day(2024, 12, 31)), 1, "LU");
        pod.setCfValue("cf_pod_elec_profil", "ENT3");
        // Class 1 gets both a class and a power, while class 2 gets only a class. The power list
        // assertion expects class 1 alone.
        pod.setCfValue("cf_pod_elec_puiss_souscrite_classe_1", "hph");
        pod.setCfValue("cf_pod_elec_puiss_souscrite_1", 36);
        pod.setCfValue("cf_pod_elec_puiss_souscrite_classe_2", "hch");

        Subscription sub = new Subscription();
        sub.setCode("SUB-42");
        sub.setCfValue("cf_sub_purchase_order_id", "PO-9");
        sub.setCfValue("cf_sub_annual_consumption", new BigDecimal("12345.6"));

        ExportSapModel model = new ExportSapModel(ExportSapModel.ZP, invoice, pod, new JsonObject(), "01")
                .fillGeneralInfo("03")
                .fillContractInfo(sub)
                .fillTechnicalInfo(sub)
                .fillOriginalInvoiceReference("FA1,FA2", "03", "FA0");

        assertEquals("20240305", model.getIbisInvoiceDate());
        assertEquals("CC-778", model.getContractAccountId());
        // The subscription code is expected padded on the right with zeros to a fixed width.
        assertEquals("SUB-420000000000000000000", model.getContractInfo().getInternalReference());
        assertEquals("N/A", model.getContractInfo().getTerminationNotice());
        assertEquals("PO-9", model.getContractInfo().getOrderNumber());
        TechnicalInfo technical = model.getTechnicalInfo();
        assertEquals("LU", technical.getTariff());
        assertEquals("MENSUEL", technical.getMeterReadingFrequency());
        assertEquals("ENT3", technical.getPodProfile());
        // The BigDecimal 12345.6 is expected as text with three decimals: 12345.600.
        assertEquals("12345.600", technical.getCac());
        assertEquals("Secondaire", technical.getPowerSupplyLevel());
        // only the class that has a power is exported
        assertEquals(1, model.getPowerC2C4().size());
        // The class is expected upper-cased, so hph becomes HPH. The integer power 36 becomes the
        // text 36, and the reached power stays null because none was set.
        assertEquals("HPH", model.getPowerC2C4().get(0).getTimeOfUse());
        assertEquals("36", model.getPowerC2C4().get(0).getContractedPower());
        assertNull(model.getPowerC2C4().get(0).getReachedPower());
        // The comma-separated text FA1,FA2 is expected to give one map per invoice, in the same
        // order.
        assertEquals(List.of(Map.of("originalInvoice", "FA1"), Map.of("originalInvoice", "FA2")), model.getOriginalInvoiceReference());
    }
}
