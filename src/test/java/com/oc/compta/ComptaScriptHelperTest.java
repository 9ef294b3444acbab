package com.oc.compta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.Set;

import org.cyberix.model.payments.AccountOperation;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ComptaScriptHelperTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void marksExportedOperationsWithTheFileNameFromToday() {
        long[] ids = Jpa.inNewTransaction(() -> {
            AccountOperation marked = new AccountOperation();
            marked.setCode("AO-CPT-" + System.nanoTime());
            AccountOperation other = new AccountOperation();
            other.setCode("AO-CPT-" + System.nanoTime());
            Jpa.entityManager().persist(marked);
            Jpa.entityManager().persist(other);
            return new long[] { marked.getId(), other.getId() };
        });
        Jpa.inNewTransaction(() -> {
            ComptaScriptHelper.markAccountOperation(Set.of(ids[0]), "VENTES_20240101.csv");
            return null;
        });
        Date nextYear = new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
        assertEquals("VENTES_20240101.csv", Jpa.inNewTransaction(
                () -> Jpa.entityManager().find(AccountOperation.class, ids[0]).getCfValue("cf_ao_export_compta", nextYear)));
        assertNull(Jpa.inNewTransaction(
                () -> Jpa.entityManager().find(AccountOperation.class, ids[0]).getCfValue("cf_ao_export_compta", new Date(System.currentTimeMillis() - 24L * 3600 * 1000))));
        assertNull(Jpa.inNewTransaction(
                () -> Jpa.entityManager().find(AccountOperation.class, ids[1]).getCfValue("cf_ao_export_compta", nextYear)));
    }
}
