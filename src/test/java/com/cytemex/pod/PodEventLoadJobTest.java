/*
 * Tests the POD event load job on the started platform: a fresh folder is set on the first
 * provider, CSV files are written into its in sub-folder, the job is run, and the test checks the
 * job's counts, where each file was moved, and the ct_pod_event rows it stored. Each test keys its
 * rows with a System.nanoTime value, so rows from other tests or earlier runs in the same database
 * do not match its filters.
 */
package com.cytemex.pod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.cyberix.commons.utils.ParamBean;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PodEventLoadJobTest {

    /** One folder for the class: the job's bean keeps the provider, with its folder, it first ran with. */
    private static Path folder;

    @BeforeAll
    static void boot() throws Exception {
        TestPlatform.boot();
        folder = podEventFolder();
    }

    @Test
    void loadsAValidFileAsCreatedEventsAndRejectsAFileWithDuplicateEventIds() throws Exception {
        // The nanoTime value serves both as the event ids (id, id + 1, id + 2) and, prefixed with
        // PRM, as the EXT_ID that the row query filters on.
        long id = System.nanoTime();
        String header = "EVENT_ID;EXT_ID;EVENT_TYPE;EVENT_NATURE;EVENT_DATE;BORNE_FIXE;PUISS_SOUSCRITE;GPS_LATITUDE\n";
        // First file: two lines for the same PRM with distinct event ids and natures MES and MCT.
        Files.writeString(folder.resolve("in/B2B_POD_EVENT_1.csv"), header
            + id + ";PRM" + id + ";CONTRAT;MES;2024-03-05;true;36;45.5\n" + (id + 1) + ";PRM" + id + ";CONTRAT;MCT;2024-03-06;false;9;45.5\n");
        // Second file: both lines carry event id id + 2, and the test expects the whole file to be
        // rejected.
        Files.writeString(folder.resolve("in/B2B_POD_EVENT_2.csv"), header
            + (id + 2) + ";PRM" + id + ";CONTRAT;MES;2024-03-05;true;36;45.5\n" + (id + 2) + ";PRM" + id + ";CONTRAT;MES;2024-03-05;true;36;45.5\n");

        JobExecutionResultImpl result = JobRunner.run(PodEventLoadJob.class.getName(), Collections.emptyMap());

        // The counts are per file: file 1 counts as correct and file 2 as in error, even though
        // file 1 holds two lines.
        assertEquals(1, result.getNbItemsCorrectlyProcessed());
        assertEquals(1, result.getNbItemsProcessedWithError());
        assertTrue(Files.exists(folder.resolve("processed/B2B_POD_EVENT_1.csv")));
        assertTrue(Files.exists(folder.resolve("rejected/B2B_POD_EVENT_2.csv")));
        List<Map<String, Object>> rows = Jpa.inNewTransaction(() -> new org.cyberix.service.custom.CustomTableService()
            .list("ct_pod_event", new org.cyberix.admin.util.pagination.PaginationConfiguration(Map.of("cf_pevent_ext_id", "PRM" + id))));
        // File 2 uses the same EXT_ID, so exactly two rows means none of the rejected file's lines
        // were stored.
        assertEquals(2, rows.size());
        // Picks the MES line by its event id, because the order of the rows is not fixed.
        Map<String, Object> first = rows.stream().filter(r -> ((Number) r.get("cf_pevent_id")).longValue() == id).findFirst().get();
        assertEquals("CREE", first.get("cf_pevent_statut_core"));
        assertEquals("MES", first.get("cf_pevent_event_nature"));
        // The CSV text 36 comes back as a number column and true as a Boolean, so the job stores
        // typed values, not raw text.
        assertEquals(36L, ((Number) first.get("cf_pevent_puiss_souscrite")).longValue());
        assertEquals(Boolean.TRUE, first.get("cf_pevent_borne_fixe"));
    }

    @Test
    void keepsThePowerUnitTheTimeSeasonStructureAndTheMobilePeriodGroupInTheirOwnColumns() throws Exception {
        long id = System.nanoTime();
        // This file has its own header, and its columns after EVENT_DATE differ from the first
        // test's, so the values land in the right columns only if the job reads columns by their
        // header names.
        Files.writeString(folder.resolve("in/B2B_POD_EVENT_3.csv"),
            "EVENT_ID;EXT_ID;EVENT_TYPE;EVENT_NATURE;EVENT_DATE;PUISS_SOUSCRITE_UNITE;ID_STRUCTURE_HOROSAISONNIERE;ID_GROUPE_PERIODE_MOBILE\n"
            + id + ";PRM" + id + ";CONTRAT;MCT;2024-03-05;kVA;STRUCT_4;GPM_2\n");

        // The job's result is not checked here; only the stored row is.
        JobRunner.run(PodEventLoadJob.class.getName(), Collections.emptyMap());

        List<Map<String, Object>> rows = Jpa.inNewTransaction(() -> new org.cyberix.service.custom.CustomTableService()
            .list("ct_pod_event", new org.cyberix.admin.util.pagination.PaginationConfiguration(Map.of("cf_pevent_ext_id", "PRM" + id))));
        assertEquals(1, rows.size());
        // Unit, time-season structure and mobile period group each land in a separate column, for
        // example kVA in cf_pevent_ps_unit.
        assertEquals("kVA", rows.get(0).get("cf_pevent_ps_unit"));
        assertEquals("STRUCT_4", rows.get(0).get("cf_pevent_structure_horos"));
        assertEquals("GPM_2", rows.get(0).get("cf_pevent_gr_periode_mob"));
    }

    /**
     * A fresh POD event folder (with only its in sub-folder) under a temporary chroot, set on the application provider as the
     * platform's settings name it.
     */
    static Path podEventFolder() throws Exception {
        // The temporary directory becomes providers.rootDir, and the folder path is then built
        // from getChrootDir as ParamBean resolves it under that root.
        Path root = Files.createTempDirectory("podevent");
        ParamBean.getInstance().setProperty("providers.rootDir", root.toString());
        // The provider stores this path relative to the chroot directory, and the nanoTime suffix
        // keeps it apart from other runs.
        String relative = "/pod-" + System.nanoTime();
        Path folder = Path.of(ParamBean.getInstance().getChrootDir() + relative);
        // Only in is created; the tests expect the processed and rejected folders to exist after
        // the job has run.
        Files.createDirectories(folder.resolve("in"));
        // The folder path is set in its own committed transaction so that the job, which runs
        // later, reads it from the first provider by id.
        Jpa.inNewTransaction(() -> {
            Provider provider = Jpa.entityManager().createQuery("select p from Provider p order by p.id", Provider.class).setMaxResults(1).getSingleResult();
            provider.setCfValue("cf_prv_pod_event_folder_path", relative);
            return provider;
        });
        return folder;
    }
}
