/*
 * Launches the job whose code is JOB_TO_EXECUTE_CODE whenever a watched import folder contains at
 * least one regular file. A container timer calls tryCheckDirectory every ten seconds. It checks
 * the running flag and the environment, makes sure the folder exists, then lets checkFolder scan
 * it and call executeCode. The running flag starts true, so scanning begins as soon as the
 * singleton starts at deployment. startWatcher and stopWatcher only flip that flag; the timer
 * keeps firing and simply returns while it is false.
 */
package org.cyberix.custom.job;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.ejb.Lock;
import javax.ejb.LockType;
import javax.ejb.Schedule;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.inject.Inject;

import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.job.JobExecutionService;
import org.cyberix.service.job.JobInstanceService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@Startup
public class FolderWatcherBean {

    private static final Logger log = LoggerFactory.getLogger(FolderWatcherBean.class);
    private static final String JOB_TO_EXECUTE_CODE = "affairesReconqueteImportJob";
    private static final String PATH_TO_WATCH = "/imports/affairesReconquete/input";

    public static final String ENV_TYPE = "ENV_TYPE";
    public static final String HOSTNAME = "HOSTNAME";
    public static final String B_2_B = "B2B";
    public static final String OPENCELL_INSTANCE_1 = "opencell-1";

    /**
     * Written by the synchronized start/stop methods and read without a lock by the timer thread,
     * so volatile makes a stop visible on the next tick.
     */
    private volatile boolean running = true;

    @Inject
    private ParamBeanFactory paramBeanFactory;
    @Inject
    private JobInstanceService jobInstanceService;
    @Inject
    private JobExecutionService jobExecutionService;

    /**
     * The timer is non-persistent, so missed ticks are not kept across restarts; the WRITE lock
     * stops two ticks from scanning at the same time.
     */
    @Schedule(second = "*/10", minute = "*", hour = "*", persistent = false)
    @Lock(LockType.WRITE)
    public void tryCheckDirectory() {
        if (!running)
            return;
        try {
            String envType = System.getenv(ENV_TYPE);
            String instanceHostname = System.getenv(HOSTNAME);
            // Only one host scans: an unset HOSTNAME is null, so equals returns false and the tick
            // returns, as it does for the B2B environment type.
            if (B_2_B.equals(envType) || !OPENCELL_INSTANCE_1.equals(instanceHostname))
                return;
            File directory = new File(paramBeanFactory.getChrootDir() + PATH_TO_WATCH);
            // mkdirs creates any missing parent folders too; if the folder can't be created the
            // tick is abandoned after logging.
            if (!directory.exists() && !directory.mkdirs()) {
                log.error("Impossible de créer le dossier {}", directory.getAbsolutePath());
                return;
            }
            checkFolder(directory);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * If no job instance has this code, nothing runs and only the info line above is logged.
     */
    private void executeCode() {
        log.info("Job launched: {}", JOB_TO_EXECUTE_CODE);
        JobInstance jobInstance = jobInstanceService.findByCode(JOB_TO_EXECUTE_CODE);
        if (jobInstance != null) {
            jobExecutionService.executeJob(jobInstance, null);
            jobExecutionService.isJobRunningOnThis(jobInstance);
        }
    }

    private void checkFolder(File folder) {
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(
                folder.toPath(),
                path -> Files.isRegularFile (path))) {
            // The loop body runs at most once, so the job is launched once per tick whether one
            // file or many are present. Files are not moved or deleted here, so the job is
            // launched again on every tick while any regular file remains.
            for (Path ignored : stream) {
                executeCode();
                break;
            }
        } catch (IOException e) {
            log.error("Erreur lors du scan du dossier {} : {}", folder, e.getMessage(), e);
        }
    }

    // Démarre ou redémarre le FolderWatcher
    public synchronized void startWatcher() {
        if (running) {
            log.info("Folder watcher déjà en cours");
            return;
        }
        running = true;
    }

    // Arrête proprement le FolderWatcher
    public synchronized void stopWatcher() {
        if (!running) {
            return;
        }
        running = false;
        log.info("Folder watcher arrêté");
    }

    // Vérifie si le watcher tourne
    public synchronized boolean isRunning() {
        return running;
    }
}
