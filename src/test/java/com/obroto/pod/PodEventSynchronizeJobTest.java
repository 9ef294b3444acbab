/*
 * Drops three CSV files into the in folder and runs the synchronize job on them. There is a C15
 * file with one MES row, a C12 file with one MCT row, and a second C15 file whose single row
 * appears twice. The job must count two items done and one in error, move the file with the
 * duplicated event id to rejected, and store only two rows for the POD. The C15 row must carry
 * status Crée, flux C15, power, fixed-terminal flag and cut-off date, and the C12 row status
 * Attente_PS and flux C12. podEventFolder prepares the folder layout and provider setting, and
 * events lists stored rows by external id.
 */
package com.obroto.pod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class PodEventSynchronizeJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void storesC12AndC15FileRowsWithTheirFluxStatusAndRejectsAFileWithADuplicatedEventId() throws Exception {
        Path folder = podEventFolder();
        // One number serves both as the first event id and in the PRM code; the three files use
        // ids id, id + 1 and id + 2.
        long id = System.nanoTime();
        String header = "EVENT_ID,EXT_ID,EVENT_TYPE,EVENT_NATURE,EVENT_DATE,PUISS_SOUSCRITE,BORNE_FIXE,DATE_COUP\n";
        // Fields follow the header order; EVENT_DATE is ISO while DATE_COUP is day/month/year, and
        // only this row fills DATE_COUP.
        Files.writeString(folder.resolve("in/C15_POD_EVENT_1.csv"), header + id + ",PRM" + id + ",CONTRAT,MES,2024-03-05,36,true,04/03/2024\n");
        Files.writeString(folder.resolve("in/C12_POD_EVENT_1.csv"), header + (id + 1) + ",PRM" + id + ",CONTRAT,MCT,2024-03-06,42,false,\n");
        String duplicated = (id + 2) + ",PRM" + id + ",CONTRAT,MES,2024-03-05,36,true,\n";
        // The same line twice repeats one EVENT_ID, so the whole file is rejected and none of its
        // rows are stored, which is why only two rows remain.
        Files.writeString(folder.resolve("in/C15_POD_EVENT_2.csv"), header + duplicated + duplicated);

        JobExecutionResultImpl result = JobRunner.run(PodEventSynchronizeJob.class.getName(), Collections.emptyMap());

        // The job report is the failure message, so a wrong count shows what the job logged.
        assertEquals(2, result.getNbItemsCorrectlyProcessed(), result.getReport());
        assertEquals(1, result.getNbItemsProcessedWithError(), result.getReport());
        assertTrue(Files.exists(folder.resolve("rejected/C15_POD_EVENT_2.csv")));
        List<Map<String, Object>> rows = events("PRM" + id);
        assertEquals(2, rows.size());
        Map<String, Object> c15 = rows.stream().filter(r -> ((Number) r.get("cf_pevent_id")).longValue() == id).findFirst().get();
        assertEquals("Crée", c15.get("cf_pevent_statut_core"));
        assertEquals("C15", c15.get("cf_pevent_type_flux_core"));
        assertEquals(36L, ((Number) c15.get("cf_pevent_puiss_souscrite")).longValue());
        assertEquals(Boolean.TRUE, c15.get("cf_pevent_borne_fixe"));
        assertNotNull(c15.get("cf_pevent_date_coup"));
        Map<String, Object> c12 = rows.stream().filter(r -> ((Number) r.get("cf_pevent_id")).longValue() == id + 1).findFirst().get();
        assertEquals("Attente_PS", c12.get("cf_pevent_statut_core"));
        assertEquals("C12", c12.get("cf_pevent_type_flux_core"));
    }

    /**
     * Lists ct_pod_event rows whose cf_pevent_ext_id equals the POD, inside a new transaction.
     */
    public static List<Map<String, Object>> events(String pod) {
        return Jpa.inNewTransaction(() -> new CustomTableService().list("ct_pod_event", new PaginationConfiguration(Map.of("cf_pevent_ext_id", pod))));
    }

    /**
     * A fresh POD event folder (with its in/ongoing/processed/rejected sub-folders) under a temporary chroot, set on the
     * application provider as the platform's settings name it.
     */
    public static Path podEventFolder() throws Exception {
        Path root = Files.createTempDirectory("podevent");
        // The root must be set before getChrootDir is read, since the folder is built under that
        // chroot.
        ParamBean.getInstance().setProperty("providers.rootDir", root.toString());
        // Only this relative part is stored on the provider; the absolute folder is the chroot
        // followed by it.
        String relative = "/pod-" + System.nanoTime();
        Path folder = Path.of(ParamBean.getInstance().getChrootDir() + relative);
        for (String sub : new String[] { "in", "ongoing", "processed", "rejected" }) {
            Files.createDirectories(folder.resolve(sub));
        }
        Jpa.inNewTransaction(() -> {
            // The provider with the lowest id gets the setting; it is managed, so the custom field
            // change is saved when the transaction commits.
            Provider provider = Jpa.entityManager().createQuery("select p from Provider p order by p.id", Provider.class).setMaxResults(1).getSingleResult();
            provider.setCfValue("cf_prv_pod_event_folder_path", relative);
            return provider;
        });
        return folder;
    }
}
