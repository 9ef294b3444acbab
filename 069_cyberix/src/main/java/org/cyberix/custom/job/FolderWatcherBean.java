/*
 * Polls a folder under the chroot directory every ten seconds and launches the job with code
 * affairesReconqueteImportJob once the files there stop changing size. The timer method checks the
 * running flag and the environment, creates the folder if needed, then checkFolder confirms at
 * least one regular file exists before checkAllFileSizeStable compares each size with the previous
 * tick. The size map is state shared across ticks, so stability needs at least two consecutive
 * scans. startWatcher and stopWatcher only flip the running flag that each tick reads first.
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
	 * Volatile so a tick sees a change made by stopWatcher at once; it starts true, so polling is
	 * active as soon as the bean is deployed.
	 */
	private volatile boolean running = true;

	/**
	 * File name to the size seen at the previous scan; it outlives each tick and is pruned of
	 * names no longer in the folder.
	 */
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
	 * Non-persistent, so the timer is not kept across server restarts; the WRITE lock serializes
	 * ticks, so two scans never update the size map at the same time.
	 */
	@Schedule(second = "*/10", minute = "*", hour = "*" /* All Day */, persistent = false)
	@Lock(LockType.WRITE)
	public void tryCheckDirectory() {
		if (!running) {
			return;
		}
		try {
			String envType = System.getenv(ENV_TYPE);
			String instanceHostname = System.getenv(HOSTNAME);

			// A null HOSTNAME fails the equals check, so the scan runs only on the host named
			// opencell-1 and never when ENV_TYPE is B2B.
			if (B_2_B.equals(envType) || !OPENCELL_INSTANCE_1.equals(instanceHostname)) {
				return;
			}

			File directory = new File(paramBeanFactory.getChrootDir() + PATH_TO_WATCH);

			if (!directory.exists() && !directory.mkdirs()) {
				log.error("Impossible de créer le dossier {}", directory.getAbsolutePath());
				return;
			}

			checkFolder(directory);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	private void executeCode() {
		JobInstance jobInstance = jobInstanceService.findByCode(JOB_TO_EXECUTE_CODE);
		// Files stay stable on later ticks, so this is reached every ten seconds while they
		// remain; the NOT_RUNNING check keeps a second run from starting over an active one.
		if (jobInstance != null && JobRunningStatusEnum.NOT_RUNNING.equals(jobCacheContainerProvider.isJobRunning(jobInstance.getId()))) {
			log.info("Job launched: {}", JOB_TO_EXECUTE_CODE);
			jobExecutionService.executeJob(jobInstance, null);
		}
	}

	private void checkFolder(File folder) {
		// The filter skips subfolders, and only the presence of a first entry is tested.
		try (DirectoryStream<Path> stream = java.nio.file.Files.newDirectoryStream(folder.toPath(), path -> java.nio.file.Files.isRegularFile(path))) {
			if (stream.iterator().hasNext()) {
				checkAllFileSizeStable(folder);
			}
		} catch (IOException e) {
			log.error("Erreur lors du scan du dossier {} : {}", folder, e.getMessage(), e);
		}
	}

	// Launches the job only once every file kept the same non-zero size since the previous scan
	private void checkAllFileSizeStable(File folder) {
		File[] files = folder.listFiles(File::isFile);
		if(files == null || files.length == 0) {
			return;
		}
		boolean allStable = true;
		Set<String> currentFiles = Arrays.stream(files)
			.map(File::getName)
			.collect(Collectors.toSet());

		for (File file : files) {
			String name = file.getName();
			long currentSize = file.length();
			Long previousSize = lastFilesSize.get(name);

			// Example: a file first seen at 500 bytes has no entry and is unstable; at 500 again
			// on the next tick it is stable; a 0-byte file never is. The size is stored either
			// way.
			if (previousSize == null || previousSize != currentSize || currentSize == 0L) {
				allStable = false;
			}
			lastFilesSize.put(name, currentSize);
		}
		// A file that is removed and later added again starts over and needs two more scans.
		lastFilesSize.keySet().removeIf(name -> !currentFiles.contains(name));
		if (allStable) {
			executeCode();
		}
	}

	/**
	 * Only resets the flag; the next scan happens at the following timer tick.
	 */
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
