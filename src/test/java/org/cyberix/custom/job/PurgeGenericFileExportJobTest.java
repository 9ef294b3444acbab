/*
 * Checks that the purge job, given a 30-day retention and one template code, deletes both the file
 * and the request row of that template's old requests only. One transaction creates two templates,
 * three requests and the job instance, and reads the first provider's code. The test then writes
 * matching files under root/<provider>/exports and points providers.rootDir at root for the run.
 * It restores the property afterwards.
 */
package org.cyberix.custom.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.crm.Provider;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs PurgeGenericFileExportJob: requests of the ticked template older than the retention lose their file and row. */
class PurgeGenericFileExportJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void purgesOldRequestsOfTickedTemplatesOnly(@TempDir Path root) throws Exception {
        String template = "TPL-" + System.nanoTime();
        String jobCode = "Purge-" + template;
        Object[] stored = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            // The insert … returning id statements are PostgreSQL syntax, and each yields the new
            // row's id as a Number.
            Number templateId = (Number) em.createNativeQuery("insert into ct_export_templates (template_code) values (:c) returning id").setParameter("c", template).getSingleResult();
            Number otherId = (Number) em.createNativeQuery("insert into ct_export_templates (template_code) values (:c) returning id").setParameter("c", template + "-other").getSingleResult();
            // The three cases are: 40 days old on the ticked template (purged), 2 days old on it
            // (kept, inside 30 days), and 40 days old on the other template (kept, not ticked).
            Number old = request(em, templateId, 40, "/exports/" + template + "-old.csv");
            Number recent = request(em, templateId, 2, "/exports/" + template + "-recent.csv");
            Number otherTemplate = request(em, otherId, 40, "/exports/" + template + "-other.csv");
            JobInstance ji = new JobInstance();
            ji.setCode(jobCode);
            ji.setJobTemplate("PurgeGenericFileExportJob");
            em.persist(ji);
            // The first provider by id names the folder under root where the test writes the
            // files, matching the stored paths /exports/<template>-<name>.csv.
            String providerCode = em.createQuery("select p.code from Provider p order by p.id", String.class).setMaxResults(1).getSingleResult();
            return new Object[] { old, recent, otherTemplate, providerCode };
        });
        Path chroot = root.resolve((String) stored[3]);
        for (String name : new String[] { "old", "recent", "other" }) {
            Files.createDirectories(chroot.resolve("exports"));
            Files.writeString(chroot.resolve("exports/" + template + "-" + name + ".csv"), "x");
        }

        JobExecutionResultImpl result;
        String previousRoot = System.setProperty("providers.rootDir", root.toString());
        try {
            result = JobRunner.run("PurgeGenericFileExportJob", Map.of("code", jobCode, "PurgeGenericFileExportJob_retention_days", "30",
                "PurgeGenericFileExportJob_template_codes", template));
        } finally {
            // compute with a null result removes the key. So when no providers.rootDir was set
            // before, the property is cleared rather than left pointing at the temp root.
            System.getProperties().compute("providers.rootDir", (key, value) -> previousRoot);
        }

        assertEquals(1, result.getNbItemsCorrectlyProcessed(), result.getReport());
        assertFalse(Files.exists(chroot.resolve("exports/" + template + "-old.csv")));
        assertTrue(Files.exists(chroot.resolve("exports/" + template + "-recent.csv")));
        assertTrue(Files.exists(chroot.resolve("exports/" + template + "-other.csv")));
        // Only the recent and other-template request ids may remain, and the old request's row
        // must be gone along with its file.
        assertEquals(List.of(((Number) stored[1]).longValue(), ((Number) stored[2]).longValue()), Jpa.inNewTransaction(() -> Jpa.entityManager()
            .createNativeQuery("select id from ct_export_requests where id in (:ids) order by id")
            .setParameter("ids", List.of(((Number) stored[0]).longValue(), ((Number) stored[1]).longValue(), ((Number) stored[2]).longValue()))
            .getResultList().stream().map(n -> ((Number) n).longValue()).toList()));
    }

    private static Number request(EntityManager em, Number templateId, int daysAgo, String filepath) {
        // make_interval(days => :d) subtracted from now() puts created that many days in the past,
        // for example 40 days for the old request.
        return (Number) em.createNativeQuery("insert into ct_export_requests (template_id, created, filepath) values (:t, now() - make_interval(days => :d), :f) returning id")
            .setParameter("t", templateId.longValue()).setParameter("d", daysAgo).setParameter("f", filepath).getSingleResult();
    }
}
