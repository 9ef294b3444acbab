/*
 * Tests CreateTaxEntityDeclarationScript on a pseudo-random year. It stores TDCFE local-tax rows
 * for quarter 2 in departements 9901 and 9902, one older declaration row for 9901, and a
 * departmental custom entity for 9901 only. The script then runs with ct_declaration_departement
 * as its target. The test expects one OK and a single declaration row for 9901 holding the summed
 * values and the entity's name and coefficient. It also expects the declaration code to be written
 * back onto 9901's source rows.
 */
package com.obroto.taxes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.customEntities.CustomEntityInstance;
import org.cyberix.service.script.Script;
import org.cyberix.start.Jpa;
import org.cyberix.start.ScriptRunner;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs CreateTaxEntityDeclarationScript through the start's script runner on stored local-tax rows. */
class CreateTaxEntityDeclarationScriptTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void rebuildsTheQuarterDepartementDeclarationsOfConfiguredDepartements() {
        // A year taken from nanoTime keeps this run's rows apart from rows other runs left.
        long annee = 2000 + System.nanoTime() % 900;
        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            String insert = "insert into ct_taxes_locales (num_departement, conso, montant_taxe, type_taxe, num_trimestre, annee) values (:dep, :conso, :montant, 'TDCFE', 2, :annee)";
            // 9901 gets two rows, 1000/50 and 500/25, and 9902 gets one row, 300/9.
            for (Object[] row : new Object[][] { { 9901L, "1000.00", "50.00" }, { 9901L, "500.00", "25.00" }, { 9902L, "300.00", "9.00" } }) {
                em.createNativeQuery(insert).setParameter("dep", row[0]).setParameter("conso", new BigDecimal((String) row[1]))
                    .setParameter("montant", new BigDecimal((String) row[2])).setParameter("annee", annee).executeUpdate();
            }
            // an unsent declaration of an earlier run, rebuilt by this one
            em.createNativeQuery("insert into ct_declaration_departement (id, num_departement, montant_taxe, num_trimestre, annee) values (nextval('ct_declaration_departement_seq'), '9901', 999, 2, :annee)")
                .setParameter("annee", annee).executeUpdate();
            // Removes the entity an earlier run left under code 9901, so only the one persisted
            // below exists.
            em.createNativeQuery("delete from cust_cei where cet_code = 'ce_departmental_data' and code = '9901'").executeUpdate();
            CustomEntityInstance departement = new CustomEntityInstance();
            departement.setCetCode("ce_departmental_data");
            departement.setCode("9901");
            // The name and the coefficient read here show up in the declaration row.
            departement.setCfValue("num_departement", 9901L);
            departement.setCfValue("nom_departement", "Essai");
            departement.setCfValue("coeff_multiplicateur", 4.25);
            em.persist(departement);
            return null;
        });

        Map<String, Object> context = ScriptRunner.run("CreateTaxEntityDeclarationScript",
            Map.of("num_trimestre", "2", "annee", String.valueOf(annee), "target_tax_entity", "ct_declaration_departement"));

        // Only 9901 has a ce_departmental_data entity, and only one declaration is counted.
        assertEquals(1L, context.get(Script.JOB_RESULT_NB_OK), (String) context.get(Script.JOB_RESULT_REPORT));
        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            @SuppressWarnings("unchecked")
            List<Object[]> rows = em.createNativeQuery("select num_departement, conso, montant_taxe, taux_taxe, nom_departement, coeff_multiplicateur, frais_declaration, taxe_a_reverser, code_declaration"
                + " from ct_declaration_departement where annee = :annee and num_trimestre = 2").setParameter("annee", annee).getResultList();
            // A single row means the older 999 declaration was replaced, not kept beside the new
            // one.
            assertEquals(1, rows.size());
            Object[] row = rows.get(0);
            assertEquals("9901", row[0]);
            // conso is 1000 + 500 = 1500.
            assertEquals(0, new BigDecimal("1500").compareTo((BigDecimal) row[1]));
            // montant_taxe is 50 + 25 = 75.
            assertEquals(0, new BigDecimal("75").compareTo((BigDecimal) row[2]));
            // taux_taxe is 75 / 1500 = 0.05.
            assertEquals(0, new BigDecimal("0.05").compareTo((BigDecimal) row[3]));
            assertEquals("Essai", row[4]);
            assertEquals(0, new BigDecimal("4.25").compareTo((BigDecimal) row[5]));
            assertEquals(0, new BigDecimal("1.13").compareTo((BigDecimal) row[6]));
            // 73.88 + 1.13 is 75.01, so these two amounts are rounded separately rather than one
            // being 75 minus the other.
            assertEquals(0, new BigDecimal("73.88").compareTo((BigDecimal) row[7]));
            // The code is made from the tax type, the departement, the quarter and the year.
            assertEquals("ALP-TDCFE-9901_2_" + annee, row[8]);
            // Both 9901 source rows carry the same code, so distinct returns one value.
            assertEquals(List.of("ALP-TDCFE-9901_2_" + annee), em.createNativeQuery(
                "select distinct code_declaration from ct_taxes_locales where annee = :annee and num_departement = 9901").setParameter("annee", annee).getResultList());
            return null;
        });
    }
}
