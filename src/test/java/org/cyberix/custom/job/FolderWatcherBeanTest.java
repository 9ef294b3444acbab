/*
 * Checks end to end that a server started in its own process launches the import job once a file
 * sits in the watched folder. The test first upserts the job instance in the shared database and
 * builds a temporary providers root holding one CSV in the input folder. It then starts Main serve
 * in a child JVM pointed at that root and that database. It reads the child's standard output
 * until the job's end line appears, and destroys the child in every case before asserting.
 */
package org.cyberix.custom.job;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cyberix.model.jobs.JobInstance;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The start (Main serve, in a process of its own whose environment is that of the watching host: HOSTNAME
 * FolderWatcherBean.OPENCELL_INSTANCE_1, no ENV_TYPE) starts FolderWatcherBean and fires its 10-second timer, which launches the job instance
 * affairesReconqueteImportJob once a file lies in the watched folder under the providers' root of the settings.
 */
class FolderWatcherBeanTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void theStartedWatcherLaunchesTheImportJobForAFileInTheWatchedFolder() throws Exception {
        // Looks the instance up by code, merging it when present and persisting a new one
        // otherwise, so repeated runs against the same database reuse one row.
        Jpa.inNewTransaction(() -> {
            List<JobInstance> found = Jpa.entityManager().createQuery("select j from JobInstance j where j.code = 'affairesReconqueteImportJob'", JobInstance.class)
                .getResultList();
            JobInstance ji = found.isEmpty() ? new JobInstance() : found.get(0);
            ji.setCode("affairesReconqueteImportJob");
            ji.setJobTemplate("PurgeCustomEntityInstanceJob");
            ji.setCfValue("PurgeCustomEntityInstanceJob_cei_nbMonths", 1L);
            return found.isEmpty() ? persist(ji) : Jpa.entityManager().merge(ji);
        });
        Path root = Files.createTempDirectory("watcher-root");
        // With no cyberix.provider property the folder is
        // root/DEMO/imports/affairesReconquete/input.
        Path input = Files.createDirectories(root.resolve(System.getProperty("cyberix.provider", "DEMO")).resolve("imports/affairesReconquete/input"));
        Files.writeString(input.resolve("affaires.csv"), "affaire;pdl\n");
        int port;
        // Port 0 makes the operating system pick a free port, and the socket is closed at once so
        // the child can bind it.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
            System.getProperty("java.class.path"), "-Ddb.url=" + System.getProperty("db.url"), "-Dhibernate.hbm2ddl.auto=none",
            "-Dproviders.rootDir=" + root, "org.cyberix.start.Main", "serve", String.valueOf(port)));
        // Standard error goes to start.log, so only standard output is read below.
        ProcessBuilder builder = new ProcessBuilder(command).redirectError(root.resolve("start.log").toFile());
        builder.environment().put(FolderWatcherBean.HOSTNAME, FolderWatcherBean.OPENCELL_INSTANCE_1);
        builder.environment().remove("ENV_TYPE");
        Process start = builder.start();
        List<String> printed = new ArrayList<>();
        boolean launched = false;
        try (BufferedReader out = new BufferedReader(new InputStreamReader(start.getInputStream(), StandardCharsets.UTF_8))) {
            long deadline = System.currentTimeMillis() + 180_000;
            String line;
            // readLine blocks, so the 180-second deadline is checked only between lines. The loop
            // also stops at end of stream when the child exits.
            while (!launched && System.currentTimeMillis() < deadline && (line = out.readLine()) != null) {
                printed.add(line);
                launched = line.startsWith("Job affairesReconqueteImportJob (PurgeCustomEntityInstanceJob) ended");
            }
        } finally {
            start.destroy();
            start.waitFor(20, TimeUnit.SECONDS);
        }
        // The failure message shows everything printed, plus only those start.log lines that
        // contain ERROR.
        assertTrue(launched, String.join("\n", printed) + "\n" + Files.readString(root.resolve("start.log")).lines().reduce("", (a, b) -> b.contains("ERROR") ? a + b + "\n" : a));
    }

    private static JobInstance persist(JobInstance ji) {
        Jpa.entityManager().persist(ji);
        return ji;
    }
}
