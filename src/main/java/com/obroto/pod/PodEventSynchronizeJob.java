package com.obroto.pod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.custom.CustomTableApi;
import org.cyberix.api.dto.custom.CustomTableDataDto;
import org.cyberix.api.dto.custom.CustomTableRecordDto;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.job.Job;

@Stateless
public class PodEventSynchronizeJob extends Job {

	@Inject
	protected ParamBeanFactory paramBeanFactory;

	@Inject
	private CustomTableApi customTableApi;

	@Inject
	private CustomTableService customTableService;

	private JobExecutionResultImpl jobExecutionResult;

	private JobInstance followingJob;

	@Override
	protected void execute(final JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance)
			throws BusinessException {

		this.jobExecutionResult = jobExecutionResult;
		this.followingJob = jobInstance.getFollowingJob();
		// The following job is held back and restored only after a successful insert in
		// persistPodEvents, so it is not started when no file is stored.
		jobInstance.setFollowingJob(null);

	  	long incr = 1L;

		String rootPodEventFolderPath = retrieveFolderPath();
		if (rootPodEventFolderPath == null || rootPodEventFolderPath.isBlank())
			return;
			

		// Only files under the "in" subfolder of the configured folder, below the chroot
		// directory, are scanned; a blank folder setting ends the run quietly.
		try (final Stream<Path> paths = Files.walk(Paths.get(paramBeanFactory.getChrootDir() + rootPodEventFolderPath).resolve(Path.of("in")))) { 
			// Only C12 and C15 files are picked up here, so B2B_PS files are never read by this
			// job.
			paths.filter(path -> Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS) && isTakesTheFile(path)) 
					.map(csvFilePath -> new PodEventFile(jobExecutionResult, csvFilePath)).peek(PodEventFile::moveToOngoing)
					.filter(podEventFile -> {
						boolean validPodFile = podEventFile.isValidPodFile();
						if (!validPodFile) {
							podEventFile.moveToRejected();
							jobExecutionResult.addReport(
									"\n the pod event file(s) is not in valid format, it will be moved to rejected directory");
							log.warn("the pod event file(s) is not in valid format, it will be moved to rejected directory");
							jobExecutionResult.addNbItemsProcessedWithError(incr);
						}
						return validPodFile;
					}).forEach(podEventFile -> {
						List<Map<String, Object>> podEventsEntries = podEventFile.toPodEvents();
						// A file is rejected as a whole when two rows share an EVENT_ID or any
						// EVENT_ID already exists in ct_pod_event.
						if (isPodEventEntriesDuplicated(podEventsEntries)) {
							podEventFile.moveToRejected();
							jobExecutionResult.addReport("\n Fichier PoD_Event " + podEventFile.getFileName() + " avec Event_ID en doublon");
							log.warn("Fichier PoD_Event {} avec Event_ID en doublon", podEventFile.getFileName());
							podEventsEntries = Collections.emptyList();
							jobExecutionResult.addNbItemsProcessedWithError(incr);
						}
						try {
							if (podEventsEntries != null && !podEventsEntries.isEmpty()) {
								String typeFile = getTypeFileLoad(podEventFile);
								// C12 events start in "Attente_PS"; all other files start in
								// "Crée".
								String statut =  (typeFile.equals("C12"))? "Attente_PS" :"Crée";
								persistPodEvents(typeFile,statut, podEventsEntries);
								podEventFile.moveToProcessed();
								jobExecutionResult.addNbItemsCorrectlyProcessed(incr);
							}

						} catch (Exception e) {
							podEventFile.moveToRejected();
							jobExecutionResult.addReport("\n Fichier PoD_Event " + podEventFile.getFileName() + " probleme " + e.getMessage());
							log.warn("Fichier PoD_Event {} avec Event_ID en doublon", podEventFile.getFileName());
							jobExecutionResult.addNbItemsProcessedWithError(incr);
						}

					});

		} catch (IOException e) {
			jobExecutionResult.registerError("there was a problem during files reading");
			log.error("there was a problem during files reading", e);
		}
	}

	private String getTypeFileLoad(PodEventFile podEventFile) {
		String fileName = podEventFile.getFileName();
		if(fileName.startsWith(PodEventFile.STARTS_WITH_FILE_C12))
		{
			return "C12";
		}
		else
		{
			// Every name not starting with C12 is treated as C15, which matches the prefixes
			// isTakesTheFile lets through.
			return "C15";
		}
	}
	
	/**
	 * Check if the pod event file is one of supported files (C15 or C12).
	 *
	 * @param path the file path
	 * @return true if is supported file
	 */
	private boolean isTakesTheFile(Path path) {
		String fileName = path.getFileName().toString();
		return fileName.startsWith(PodEventFile.STARTS_WITH_FILE_C15)
				|| fileName.startsWith(PodEventFile.STARTS_WITH_FILE_C12);
	}

	/**
	 * Check if the pod event file has duplicated event ids, or event ids already
	 * present in the pod event table.
	 *
	 * @param podEventsEntries the pod event entries of the file
	 * @return true if an event id is duplicated or already exists
	 */
	private boolean isPodEventEntriesDuplicated(List<Map<String, Object>> podEventsEntries) {

		Set<Object> eventIds = new HashSet<>();
		podEventsEntries.forEach(entries -> eventIds.add(entries.get("EVENT_ID")));

		// Lines without EVENT_ID all add one null to the set, so two such lines count as a
		// duplicate.
		return podEventsEntries.size() != eventIds.size() ||
				eventIds.stream().filter(eventId -> Objects.nonNull(eventId) 
						&& customTableService.containsRecordOfTableByColumn("ct_pod_event", "cf_pevent_id",Long.valueOf(eventId.toString())))
					.findFirst().isPresent();
	}

	/**
	 * Create PoD events in PoD events custom table
	 *
	 * @param typeFile         the flux type of the file
	 * @param statut           the status to set on the events
	 * @param podEventsEntries all pod events as list Map of event entries
	 */
	private void persistPodEvents(String typeFile,String statut, List<Map<String, Object>> podEventsEntries) {
		CustomTableDataDto customTableDataDto = new CustomTableDataDto();
		// With overwrite off, records are only inserted.
		customTableDataDto.setOverwrite(false);
		customTableDataDto.setCustomTableCode("ct_pod_event");
		customTableDataDto.setValues(podEventsEntries.stream().map(stringMap-> toPodEventCustomEntityInstance(typeFile,statut,stringMap)).collect(Collectors.toList()));
		customTableApi.create(customTableDataDto);
		jobExecutionResult.getJobInstance().setFollowingJob(followingJob);
	}

	/**
	 * Convert the pod event entry map to a custom table record where <br>
	 * the fields keys are prefixed with "cf_pevent_" to match 
	 * the pod event custom table field codes
	 *
	 * @param typeFile  the flux type of the file
	 * @param statut    the status to set on the event
	 * @param stringMap pod event entries map
	 * @return custom table record DTO of pod event.
	 */
	private CustomTableRecordDto toPodEventCustomEntityInstance(String typeFile,String statut,Map<String, Object> stringMap) {
		CustomTableRecordDto customTableRecordDto = new CustomTableRecordDto();
		customTableRecordDto.setTableName("ct_pod_event");
		customTableRecordDto.setValues(new LinkedHashMap<>());

		Date loadingDateTime = new Date();
		LinkedHashMap<String, Object> values = customTableRecordDto.getValues();
		stringMap.keySet().forEach(key -> {
			// Keys are lower-cased with the "cf_pevent_" prefix, and ID_STRUCTURE_HOROSAISONNIERE
			// is shortened to id_struct_horos.
			values.put("cf_pevent_".concat(key.equalsIgnoreCase("ID_STRUCTURE_HOROSAISONNIERE") ? "id_struct_horos" : key).toLowerCase(),
					stringMap.get(key));
			// The fixed fields are set on every pass but hold the same values, so each record gets
			// them once, as long as it has at least one key.
			values.put("cf_pevent_statut_core", statut);
			values.put("cf_pevent_type_flux_core", typeFile);
			values.put("cf_pevent_ps_load_date", loadingDateTime);
			values.put("cf_prod_event_load_date", loadingDateTime);
		});
		// EVENT_ID becomes cf_pevent_id; a record without it gets cf_pevent_id set to null.
		values.put("cf_pevent_id", values.remove("cf_pevent_event_id"));
		return customTableRecordDto;
	}

	/**
	 * Retrieve the root pod events csv files directory.
	 *
	 * @return the folder path
	 */
	private String retrieveFolderPath() {
		return (String) this.appProvider.getCfValue("cf_prv_pod_event_folder_path");
	}

	@Override
	public JobCategoryEnum getJobCategory() {
		return CyberixJobCategoryEnum.MEDIATION;
	}
}
