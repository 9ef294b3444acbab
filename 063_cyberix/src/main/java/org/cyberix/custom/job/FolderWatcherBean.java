/*
 * Every ten seconds a container timer polls two import folders under the chroot directory. For
 * each folder, it starts the job with the matching code once every regular file in it has the same
 * nonzero size as on the previous poll. Polling only happens when ENV_TYPE is not the B2B value
 * and HOSTNAME equals the configured instance name. File sizes are kept in lastFilesSize between
 * ticks, so a job can start at the earliest on the second tick after its files appear. The
 * volatile running flag, switched by stopWatcher and startWatcher, turns polling off and on.
 */
package org.cyberix.custom.job;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.ejb.Lock;
import javax.ejb.LockType;
import javax.ejb.Schedule;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.inject.Inject;

import org.cyberix.cache.JobCacheContainerProvider;
import org.cyberix.cache.JobRunningStatusEnum;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.job.JobExecutionService;
import org.cyberix.service.job.JobInstanceService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton EJB to scan directories and execute a job once files are stable
 */
@Singleton
@Startup
public class FolderWatcherBean {

	private static final Logger log = LoggerFactory.getLogger(FolderWatcherBean.class);

	// Param
	private static final String JOB_RECONQUEST_TO_EXECUTE_CODE = "affairesReconqueteImportJob";
	/**
	 * These paths are appended straight after the chroot directory, so each one begins with a
	 * separator.
	 */
	private static final String PATH_RECONQUEST_TO_WATCH = "/imports/affairesReconquete/input";

	private static final String JOB_CONSENT_TO_EXECUTE_CODE = "consentementsTypeformImportJob";
	private static final String PATH_CONSENT_TO_WATCH = "/imports/consentementsTypeform/input";

    public static final String ENV_TYPE = "ENV_TYPE";
    public static final String HOSTNAME = "HOSTNAME";
    public static final String B_2_B = "B2B";
    public static final String OPENCELL_INSTANCE_1 = "opencell-1";

    /**
     * The flag starts as true, so polling runs from deployment. The timer reads it without a lock,
     * and volatile makes a change from stopWatcher visible to the next tick.
     */
    private volatile boolean running = true;

	// Stores previous file size by file path
	private final ConcurrentHashMap<String, Long> lastFilesSize = new ConcurrentHashMap<>();

	@Inject
	private ParamBeanFactory paramBeanFactory;
	@Inject
	private JobInstanceService jobInstanceService;
	@Inject
	private JobExecutionService jobExecutionService;
	@Inject
	private JobCacheContainerProvider jobCacheContainerProvider;

	/**
	 * Entry point called by cron timer
	 */
	@Schedule(second = "*/10", minute = "*", hour = "*", persistent = false)
	@Lock(LockType.WRITE)
	public void tryCheckDirectory() {
		if (!running) {
			return;
		}

        try {
            String envType = System.getenv(ENV_TYPE);
            String instanceHostname = System.getenv(HOSTNAME);
            // If ENV_TYPE is unset, the null value is not equal to B2B, so the hostname test alone
            // decides whether polling happens.
            if (!B_2_B.equals(envType) && OPENCELL_INSTANCE_1.equals(instanceHostname)) {
                this.processWatch(PATH_RECONQUEST_TO_WATCH, JOB_RECONQUEST_TO_EXECUTE_CODE);
                this.processWatch(PATH_CONSENT_TO_WATCH, JOB_CONSENT_TO_EXECUTE_CODE);
            }
        } catch (Exception e) {
            // Every exception is logged and kept inside the timeout method, so one failed tick
            // does not stop later ticks.
            log.error(e.getMessage(), e);
        }

	}

	private void processWatch(String path, String jobCode) {
		String chroot = this.paramBeanFactory.getChrootDir();
		File directory = new File(chroot + path);

		if (!directory.exists()) {
			// If the folder cannot be created, this job is skipped for this tick only and is tried
			// again on the next one.
			if (!directory.mkdirs()) {
				log.error("Impossible de créer le dossier {}", directory.getAbsolutePath());
				return;
			}
		}

		this.checkFolder(directory, jobCode);
	}
	

	private void executeCode(String jobToExecute) {
		// Find job by code
		JobInstance jobInstance = this.jobInstanceService.findByCode(jobToExecute);

		// The job starts only when its code resolves to an instance and the job cache reports it
		// as NOT_RUNNING. This stops a second launch while files stay stable over several ticks.
		if (jobInstance != null && JobRunningStatusEnum.NOT_RUNNING.equals(this.jobCacheContainerProvider.isJobRunning(jobInstance.getId()))) {
			// Execute the job
			this.jobExecutionService.executeJob(jobInstance, null);
		}
	}

	/**
	 * Scan a directory and trigger job if all files are stable
	 *
	 * @param folder Directory to scan
	 */
	private void checkFolder(File folder, String jobToExecute) {

		// The stream is used only to check that at least one regular file exists. The stability
		// check lists the folder again through the File API.
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(folder.toPath(), Files::isRegularFile)) {

			boolean hasFiles = stream.iterator().hasNext();
			if (!hasFiles) {
				return;
			}

			this.checkAllFileSizeStable(folder, jobToExecute);

		} catch (IOException e) {
			log.error("Erreur lors du scan du dossier {} : {}", folder, e.getMessage(), e);
		}

	}

	/**
	 * Check all files in a directory if they are stable and trigger the exec
	 *
	 * @param folder Directory to scan
	 */
	private void checkAllFileSizeStable(File folder, String jobToExecute) {
		// listFiles returns null when the folder cannot be read.
		File[] files = folder.listFiles(File::isFile);
		if (files == null || files.length == 0) {
			return;
		}

		boolean allStable = true;
		Set<String> currentFiles = Arrays.stream(files)
				.map(File::getAbsolutePath)
				.collect(Collectors.toSet());

		for (File file : files) {
			String name = file.getAbsolutePath();
			long currentSize = file.length();
			Long previousSize = lastFilesSize.get(name);

			// A file counts as stable only when its recorded size equals its current size and that
			// size is nonzero. For example, a file seen at 500 bytes and then at 500 bytes again
			// is stable on the second tick.
			if (previousSize == null || previousSize != currentSize) {
				allStable = false;
			} else if (currentSize == 0) {
				allStable = false;
			}

			// The size is recorded even for unstable files, so the next tick has something to
			// compare against.
			lastFilesSize.put(name, currentSize);
		}

		// Clean up files of this folder that no longer exist
		String folderPrefix = folder.getAbsolutePath() + File.separator;
		// The prefix ends with a separator, so entries for a sibling folder such as input2 are not
		// removed when input is checked.
		lastFilesSize.keySet().removeIf(name -> name.startsWith(folderPrefix) && !currentFiles.contains(name));

		if (allStable) {
			this.executeCode(jobToExecute);
		}
	}

	public synchronized void startWatcher() {
		if (running) {
			log.info("Folder watcher déjà en cours");
			return;
		}
		running = true;
	}

	public synchronized void stopWatcher() {
		if (!running) {
			return;
		}
		running = false;
		log.info("Folder watcher arrêté");
	}

	public synchronized boolean isRunning() {
		return running;
	}

}
