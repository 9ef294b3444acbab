/*
 * Stores three custom entity instances with back-dated creation dates and runs the purge job for
 * one template with a six-month limit. It then checks that only the old instance of that template
 * is gone.
 */
package org.cyberix.custom.job;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.Map;

import org.cyberix.model.Auditable;
import org.cyberix.model.customEntities.CustomEntityInstance;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** PurgeCustomEntityInstanceJob through the start's job runner: deletes only the named templates' instances older than N months. */
class PurgeCustomEntityInstanceJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void purgesOldInstancesOfTheGivenTemplatesOnly() {
        String cet = "CET_PURGE_" + System.nanoTime();
        // The three instances are 8 and 1 months old on the target template, plus 8 months old on
        // another template. Only ids[0] is both old enough and of the named template, hence
        // exactly one correctly processed item.
        Long[] ids = Jpa.inNewTransaction(() -> new Long[] { store(cet, 8), store(cet, 1), store(cet + "_OTHER", 8) });

        JobExecutionResultImpl result = JobRunner.run("PurgeCustomEntityInstanceJob",
            Map.of("code", cet, "PurgeCustomEntityInstanceJob_cei_cet_code", cet, "PurgeCustomEntityInstanceJob_cei_nbMonths", "6"));

        assertEquals(1, result.getNbItemsCorrectlyProcessed());
        assertEquals(0, result.getNbItemsProcessedWithError());
        Jpa.inNewTransaction(() -> {
            assertEquals(null, Jpa.entityManager().find(CustomEntityInstance.class, ids[0]));
            assertEquals(ids[1], Jpa.entityManager().find(CustomEntityInstance.class, ids[1]).getId());
            assertEquals(ids[2], Jpa.entityManager().find(CustomEntityInstance.class, ids[2]).getId());
            return null;
        });
    }

    private static Long store(String cetCode, int monthsAgo) {
        CustomEntityInstance cei = new CustomEntityInstance();
        cei.setCode(cetCode + "_" + monthsAgo + "_" + System.nanoTime());
        cei.setCetCode(cetCode);
        Auditable auditable = new Auditable();
        // A month counts as 31 days, so 8 months is 248 days back and 1 month is 31. The 31L
        // literal makes the product long; 248 days in milliseconds (642,816,000,000) would
        // overflow int.
        auditable.setCreated(new Date(System.currentTimeMillis() - monthsAgo * 31L * 24 * 3600 * 1000));
        cei.setAuditable(auditable);
        Jpa.entityManager().persist(cei);
        return cei.getId();
    }
}
