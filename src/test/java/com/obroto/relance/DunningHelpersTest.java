/*
 * Exercises three dunning helpers directly, without a job. NiveauRelance picks, among an invoice's
 * letter-date fields, the latest one that holds a date, and gives its level from the field name.
 * RelanceTemplates reads a ct_niveau_relance row by client type and level into template flags, a
 * letter template and numeric delays. RecouverementUtils.isClientPrecaire decides from a customer
 * account's eligibility fields.
 */
package com.obroto.relance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.cyberix.model.billing.Invoice;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DunningHelpersTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    private static Date day(int month, int day) {
        // Builds midnight of the given day in 2024 in the JVM's zone, so the field dates differ
        // only by whole days.
        return Date.from(LocalDate.of(2024, month, day).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Test
    void findsTheCurrentLevelItsTemplatesAndThePrecariousClients() {
        Invoice invoice = new Invoice();
        invoice.setCfValue("cf_inv_date_courrier_relance_niv1", day(1, 10));
        invoice.setCfValue("cf_inv_date_courrier_relance_niv2", day(2, 10));
        // The level-3 field holds text, so it must be skipped and level 2, on 10 February, beats
        // level 1 on 10 January.
        invoice.setCfValue("cf_inv_date_courrier_relance_niv3", "pas une date");
        NiveauRelance niveau = NiveauRelance.getMaxRelanceDateWithField(invoice);
        assertEquals("cf_inv_date_courrier_relance_niv2", niveau.getFieldName());
        assertEquals(2, NiveauRelance.extractNiveauFromFieldName(niveau.getFieldName()));
        // An invoice with none of the letter-date fields yields null rather than a level.
        assertEquals(null, NiveauRelance.getMaxRelanceDateWithField(new Invoice()));

        // Taking the remainder by 100000 keeps at most five digits, so the client type stays short
        // while changing between runs.
        String typeClient = "PART" + System.nanoTime() % 100000;
        // template_sms is a single space and must count as no SMS; the delays are stored as the
        // strings '15' and '30' and must come back as longs.
        Jpa.inNewTransaction(() -> Jpa.entityManager().createNativeQuery("insert into ct_niveau_relance (type_client, niveau_relance,"
                + " template_mail, template_sms, template_courrier, delay, delay_suivant) values (:t, 'R2', 'MAIL_R2', ' ', 'LETTRE_R2', '15', '30')")
                .setParameter("t", typeClient).executeUpdate());
        RelanceTemplates templates = Jpa.inNewTransaction(() -> RelanceTemplates.getTemplates(typeClient, "R2"));
        assertTrue(templates.hasMail());
        assertFalse(templates.hasSms());
        assertEquals("LETTRE_R2", templates.getCourrier());
        assertEquals(15L, templates.getDelay());
        assertEquals(30L, templates.getDelaySuivant());

        CustomerAccount precaire = new CustomerAccount();
        precaire.setCfValue("cf_ca_eligible_fsl", "false");
        precaire.setCfValue("cf_ca_eligible_cheque_energie", "TRUE");
        CustomerAccount autre = new CustomerAccount();
        autre.setCfValue("cf_ca_eligible_fsl", "false");
        // Cheque energie eligibility written as upper-case TRUE makes the account precarious even
        // with fsl false, while an account with only fsl false is not.
        assertTrue(RecouverementUtils.isClientPrecaire(precaire));
        assertFalse(RecouverementUtils.isClientPrecaire(autre));
    }
}
