/*
 * Integration tests that run the PRM import script and the PRM status script on CSV files dropped
 * in a provider's chroot folder, then check the job report, the database and the reject, archive
 * and output folders. The boot step runs first: it sets a providers root dir if none is given,
 * starts the test platform and stores in the shared static root the chroot of the lowest-id
 * provider. Every helper and test resolves its folders against that root. Each test creates its
 * RFP and PRMs in committed transactions before the script runs. Each test also uses its own
 * nanoTime-based base folder and references, so runs share the database and root without
 * colliding.
 */
package com.obroto.rfp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.EntityManager;

import org.cyberix.commons.utils.ParamBean;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.rfp.Prm;
import org.cyberix.model.rfp.Rfp;
import org.cyberix.model.rfp.RfpDetail;
import org.cyberix.service.script.Script;
import org.cyberix.start.Jpa;
import org.cyberix.start.ScriptRunner;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs RfpPrmFileProcessingScript (RfpFileProcessingScript) and RfpPrmStatusFileProcessingScript
 * (RfpProjectionFileProcessingScript) on files dropped in their input folder.
 */
class RfpPrmFileProcessingScriptsTest {

    /**
     * Chroot of the first provider, set once by boot; dirs, read and each test resolve input files
     * and result folders against it.
     */
    private static Path root;

    @BeforeAll
    static void boot() throws Exception {
        // A temporary root is used only when providers.rootDir is unset, so a value passed to the
        // JVM wins; either way it is set before the platform boots.
        if (System.getProperty("providers.rootDir") == null) {
            System.setProperty("providers.rootDir", Files.createTempDirectory("rfp").toString());
        }
        TestPlatform.boot();
        String providerCode = Jpa.inNewTransaction(() -> {
            // Takes the provider with the lowest id; getSingleResult throws when no provider
            // exists, so the database must hold at least one.
            Provider provider = Jpa.entityManager().createQuery("select p from Provider p order by p.id", Provider.class).setMaxResults(1)
                .getSingleResult();
            return provider.getCode();
        });
        root = Paths.get(ParamBean.getInstance().getChrootDir(providerCode));
    }

    /** A 14-digit PRM reference of this run. */
    private static String prmRef(int n) {
        // Eight digits from the nanosecond clock modulo 10^8, then n padded to six digits: a clock
        // ending in 12345678 with n = 3 gives "12345678000003". The clock part separates runs, and
        // n separates references made in one test.
        return String.format("%08d%06d", System.nanoTime() % 100000000L, n);
    }

    /** An RFP, the PRMs given, and details linking the first `linked` of them to it; returns the RFP id. */
    private static Long rfp(List<String> prms, int linked) {
        // The RFP, PRMs and details are committed in one new transaction, so the script run
        // afterwards sees them.
        return Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            Rfp rfp = new Rfp();
            rfp.setSupplyYear("2031");
            rfp.setProspectName("Prospect");
            rfp.setReference("RFP-" + System.nanoTime());
            rfp.setArchived(false);
            rfp.setCreatedAt(new Date());
            rfp.setCreatedBy("test");
            em.persist(rfp);
            // PRMs are persisted in list order, and only indices below linked get an RfpDetail:
            // rfp(List.of(linked, known), 1) attaches the first and leaves the second existing but
            // unattached.
            for (int i = 0; i < prms.size(); i++) {
                Prm prm = new Prm();
                prm.setReference(prms.get(i));
                prm.setArchived(false);
                prm.setCreatedAt(new Date());
                prm.setCreatedBy("test");
                em.persist(prm);
                if (i < linked) {
                    RfpDetail detail = new RfpDetail();
                    detail.setRfp(rfp);
                    detail.setPrm(prm);
                    detail.setArchived(false);
                    detail.setCreatedAt(new Date());
                    detail.setCreatedBy("test");
                    em.persist(detail);
                }
            }
            return rfp.getId();
        });
    }

    /**
     * Script context with every folder relative to the chroot under base, plus rfpId as a string.
     * Only in is created here; the other folders are left to the script. The map is copied into a
     * HashMap because Map.of is immutable and the status test adds statusType.
     */
    private static Map<String, Object> dirs(String base, Long rfpId) throws Exception {
        Files.createDirectories(root.resolve(base).resolve("in"));
        return new java.util.HashMap<>(Map.of("inputDir", base + "/in", "outputDir", base + "/out", "archiveDir", base + "/archive", "rejectDir",
            base + "/reject", "errorDir", base + "/error", "rfpId", String.valueOf(rfpId)));
    }

    /**
     * Joins the contents of every file directly in dir, in no set order, so callers only test with
     * contains. The IOException is wrapped because the lambda cannot throw checked exceptions.
     * Files.list throws if the script never created dir.
     */
    private static String read(Path dir) throws Exception {
        try (Stream<Path> files = Files.list(dir)) {
            return files.map(f -> {
                try {
                    return Files.readString(f);
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            }).collect(Collectors.joining());
        }
    }

    @Test
    void attachesKnownPrmsAndRejectsTheOthers() throws Exception {
        // known is persisted but unattached, linked is already attached, and unknown is never
        // persisted.
        String known = prmRef(1), linked = prmRef(2), unknown = prmRef(3);
        Long rfpId = rfp(List.of(linked, known), 1);
        String base = "rfp-prm-" + System.nanoTime();
        Map<String, Object> context = dirs(base, rfpId);
        // Header plus four data rows: known, linked, unknown and "12", which matches no persisted
        // PRM. Only known can be attached, hence the expected "Rows imported 1/4".
        Files.writeString(root.resolve(base).resolve("in").resolve("prms.csv"), "PRM\n" + known + "\n" + linked + "\n" + unknown + "\n12\n");

        context = ScriptRunner.run("RfpPrmFileProcessingScript", context);

        // The test expects exactly one warning for this file; the report is the failure message so
        // a mismatch shows what the script logged.
        assertEquals(1L, ((Number) context.get(Script.JOB_RESULT_NB_WARN)).longValue(), (String) context.get(Script.JOB_RESULT_REPORT));
        assertTrue(((String) context.get(Script.JOB_RESULT_REPORT)).contains("Rows imported 1/4"), (String) context.get(Script.JOB_RESULT_REPORT));
        // The RFP's details must reference exactly known, newly attached, and linked, already
        // there; a Set makes the check order-free.
        assertEquals(java.util.Set.of(known, linked), Jpa.inNewTransaction(() -> java.util.Set.copyOf(Jpa.entityManager()
            .createQuery("select d.prm.reference from RfpDetail d where d.rfp.id = :id", String.class).setParameter("id", rfpId).getResultList())));
        String rejected = read(root.resolve(base).resolve("reject"));
        // Each reject line is expected to hold the quoted PRM and then its quoted reason,
        // separated by ";".
        assertTrue(rejected.contains(unknown + "\";\"PRM inconnu") && rejected.contains(linked + "\";\"PRM déjà rattaché"), rejected);
        assertTrue(read(root.resolve(base).resolve("archive")).contains(known));
    }

    @Test
    void keepsBothSameNamedFilesOfTwoSubfoldersMovedInOneSecond() throws Exception {
        String first = prmRef(6), second = prmRef(7);
        // Both PRMs exist and none is attached (linked = 0), so each file's single row can be
        // imported.
        Long rfpId = rfp(List.of(first, second), 0);
        String base = "rfp-same-name-" + System.nanoTime();
        Map<String, Object> context = dirs(base, rfpId);
        Path in = root.resolve(base).resolve("in");
        Files.createDirectories(in.resolve("a"));
        Files.createDirectories(in.resolve("b"));
        Files.writeString(in.resolve("a").resolve("prms.csv"), "PRM\n" + first + "\n");
        Files.writeString(in.resolve("b").resolve("prms.csv"), "PRM\n" + second + "\n");
        // Sleeps to the next whole second, e.g. 700 ms at 12.300 s, giving both same-named
        // prms.csv files a full second in which to be moved. Both references must then survive in
        // archive and out, so neither copy replaces the other.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);

        ScriptRunner.run("RfpPrmFileProcessingScript", context);

        String archived = read(root.resolve(base).resolve("archive")), processed = read(root.resolve(base).resolve("out"));
        assertTrue(archived.contains(first) && archived.contains(second), archived);
        assertTrue(processed.contains(first) && processed.contains(second), processed);
    }

    @Test
    void setsTheStatusOfAttachedPrmsOnly() throws Exception {
        String attached = prmRef(4), notAttached = prmRef(5);
        Long rfpId = rfp(List.of(attached, notAttached), 1);
        String base = "rfp-status-" + System.nanoTime();
        Map<String, Object> context = dirs(base, rfpId);
        // statusType is passed to the status script as is; the expected stored value below depends
        // on it.
        context.put("statusType", "MFA");
        // attached gets KO and notAttached gets OK; only attached has an RfpDetail on this RFP.
        Files.writeString(root.resolve(base).resolve("in").resolve("statuts.csv"), "PRM;STATUT\n" + attached + ";KO\n" + notAttached + ";OK\n");

        context = ScriptRunner.run("RfpPrmStatusFileProcessingScript", context);

        assertTrue(((String) context.get(Script.JOB_RESULT_REPORT)).contains("prms modifiés 1/2"), (String) context.get(Script.JOB_RESULT_REPORT));
        // The native query reads the billed-meter-readings status column of every detail of the
        // RFP, cast to text. The RFP has one detail (linked = 1), so the list must be exactly the
        // value the test expects after the KO row.
        assertEquals(List.of("2"), Jpa.inNewTransaction(() -> ((List<?>) Jpa.entityManager()
            .createNativeQuery("select cast(d.rfd_billed_meter_readings_status_id as text) from ao_rfp_detail d where d.rfd_rfp_id = :id")
            .setParameter("id", rfpId).getResultList()).stream().map(String::valueOf).collect(Collectors.toList())));
        // The OK row of the unattached PRM is rejected with its quoted reference, raw status and
        // quoted reason.
        assertTrue(read(root.resolve(base).resolve("reject")).contains(notAttached + "\";OK;\"PRM non rattaché à la RFP"), read(root.resolve(base).resolve("reject")));
    }
}
