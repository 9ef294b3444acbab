/*
 * Loads B2B pod-event files into the ct_pod_event custom table. execute walks the "in" folder
 * below the provider's configured folder for regular files whose names contain B2B_POD_EVENT. Each
 * file is wrapped in a PodEventValidator, sent through toOngoingFolder, then checked with
 * isFileValid. Files that fail validation or parsing, or that carry duplicate or already stored
 * EVENT_IDs, go through toRejectedFolder. The remaining files go through toProcessedFolder, and
 * their rows are inserted with status CREE. The ok and ko counters and the captured following job
 * are shared across these steps and written back to the job result.
 */
package com.cytemex.pod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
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
public class PodEventLoadJob extends Job {

    @Inject
    protected ParamBeanFactory paramBeanFactory;

    @Inject
    private CustomTableApi customTableApi;

    @Inject
    private CustomTableService customTableService;

    private JobExecutionResultImpl jobExecutionResult;

    /**
     * Captured at the start of the run and set again on the job instance after each batch is
     * persisted.
     */
    private JobInstance followingJob;

    /**
     * These counters live in fields and are reset at the start of each run.
     */
    private int ok = 0;
    private int ko = 0;

    /**
     * @see org.cyberix.service.job.Job#execute(org.cyberix.model.jobs.JobExecutionResultImpl, org.cyberix.model.jobs.JobInstance)
     */
    @Override
    protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
    	log.info("checking pod event file");
    	
        this.jobExecutionResult = result;
        this.ok = 0;
        this.ko = 0;

        this.followingJob = jobInstance.getFollowingJob();

        final String rootPodEventFolderPath = retrieveFolderPath();

        // If no folder is configured, the run ends before any counts are written to the result.
        if (rootPodEventFolderPath == null || rootPodEventFolderPath.isBlank()) {
            return;
        }

        // The folder path is appended to the chroot dir as a raw string, so it must begin with a
        // separator; "/srv" plus "/pod" walks "/srv/pod/in" and every folder beneath it.
        try (final Stream<Path> paths = Files.walk(Paths.get(paramBeanFactory.getChrootDir() + rootPodEventFolderPath).resolve(Path.of("in")))) {
            result.setNbItemsToProcess(1L);
            // The stream is lazy, so each file passes through every step below before the next
            // file is read.
            paths.filter(path -> Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS))
                    .filter(path -> path.getFileName().toString().contains("B2B_POD_EVENT"))
                    .map(csvFilePath -> new PodEventValidator(result, csvFilePath))
                    .peek((PodEventValidator csvFile) -> csvFile.toOngoingFolder())
                    .filter(podEventFile -> {
                        // Files that fail validation get a report entry but do not change the ok
                        // or ko counters.
                        boolean isValidPod = podEventFile.isFileValid();
                        if (!isValidPod) {
                            podEventFile.toRejectedFolder();
                            jobExecutionResult.addReport(String.format("Fichier PoD_Event %s est non conforme",
                                    podEventFile.getFileName()));
                            log.warn("the pod event file(s) is not in valid format, it will be moved to rejected directory");
                        }
                        return isValidPod;
                    })
                .map(pdEventFile -> {
                    // A null result means the rows could not be read; the validator's own report
                    // is copied into the job result.
                    List<Map<String, Object>> podEventsEntries = pdEventFile.toPodEvents(false);
                    if (podEventsEntries == null) {
                        pdEventFile.toRejectedFolder();
                        jobExecutionResult.addReport(pdEventFile.executionResult.getReport());
                        ko++;
                        return new ArrayList<Map<String, Object>>();
                    }

                    // A duplicate-id file is rejected whole and none of its rows are persisted.
                    if (isPodEventEntriesDuplicated(podEventsEntries)) {
                        pdEventFile.toRejectedFolder();
                        jobExecutionResult.addReport("\n Fichier PoD_Event " +  pdEventFile.getFileName() + " avec Event_ID en doublon");
                        log.warn("Fichier PoD_Event {} avec Event_ID en doublon", pdEventFile.getFileName());
                        podEventsEntries = Collections.emptyList();
                        ko++;
                    } else {
                        // The file is moved and counted as ok before its rows are persisted.
                        pdEventFile.toProcessedFolder();
                        ok++;
                    }

                    return podEventsEntries;
                })
                .filter(list -> !list.isEmpty())
                .forEach(podEventsEntries ->
                        persistPodEvents(podEventsEntries)
                );
        } catch (IOException e) {
        	// The counters below are still written after a read failure and cover only the files
        	// handled before it.
        	jobExecutionResult.registerError("there was a problem during files reading");
            log.error("there was a problem during files reading", e);
        }
        jobExecutionResult.setNbItemsCorrectlyProcessed(ok);
        jobExecutionResult.setNbItemsProcessedWithError(ko);
    }

    private boolean isPodEventEntriesDuplicated(List<Map<String, Object>> podEventsEntries) {
        Set<Object> eventIds = new HashSet<>();

        podEventsEntries.stream()
                .filter(entries -> entries.get("EVENT_ID") != null)
                .forEach(entries -> eventIds.add(entries.get("EVENT_ID"))
                        );

        // Rows with a null EVENT_ID are left out of the set, so the sizes differ. For example, IDs
        // 7, 7, 9 give a set of size 2 against 3 rows, which counts as duplicated. Otherwise the
        // file is rejected as soon as one id is already stored in cf_pevent_id.
        return podEventsEntries.size() != eventIds.size() ||
                eventIds.stream()
                .filter(eventId -> Objects.nonNull(eventId)
                        && customTableService.containsRecordOfTableByColumn("ct_pod_event", "cf_pevent_id", Long.valueOf(eventId.toString())))
                .findFirst().isPresent()
                ;
    }

    private String retrieveFolderPath() {
        return (String) appProvider.getCfValue("cf_prv_pod_event_folder_path");
    }

    private void persistPodEvents(List<Map<String, Object>> podEventsEntries) {
    	CustomTableDataDto customTableDataDto = new CustomTableDataDto();
    	// All rows of one file go into a single create call, with overwrite disabled.
    	customTableDataDto.setOverwrite(false);
    	customTableDataDto.setCustomTableCode("ct_pod_event");
    	customTableDataDto.setValues(podEventsEntries.stream().map(this::toPodEventCustomEntityInstance).collect(Collectors.toList()));
    	customTableApi.create(customTableDataDto);

    	jobExecutionResult.getJobInstance().setFollowingJob(followingJob);
    }

    private CustomTableRecordDto toPodEventCustomEntityInstance(Map<String, Object> stringMap) {
        CustomTableRecordDto customTableRecordDto = new CustomTableRecordDto();
        customTableRecordDto.setTableName("ct_pod_event");
        customTableRecordDto.setValues(new LinkedHashMap<String, Object>());
        LinkedHashMap<String, Object> values = customTableRecordDto.getValues();
        stringMap.keySet().forEach(
                key -> {
                    // These three source columns are shortened to their ct_pod_event column names.
                    if (key.equals("PUISS_SOUSCRITE_UNITE")) {
                        values.put("cf_pevent_ps_unit", stringMap.get(key));
                    } else if (key.equals("ID_STRUCTURE_HOROSAISONNIERE")) {
                        values.put("cf_pevent_structure_horos", stringMap.get(key));
                    } else if (key.equals("ID_GROUPE_PERIODE_MOBILE")) {
                        values.put("cf_pevent_gr_periode_mob", stringMap.get(key));
                    } else if (key.equals("LAST_OT_UPDATE")) {
                        values.put("cf_pevent_ot_update", stringMap.get(key));
                    } else {
                        // All other columns are lower-cased behind the prefix, for example
                        // EVENT_DATE becomes cf_pevent_event_date.
                        values.put("cf_pevent_" + key.toLowerCase(), stringMap.get(key));
                    }
                }
        );
        // EVENT_ID first lands in cf_pevent_event_id and is moved to cf_pevent_id here; if the
        // column is absent, cf_pevent_id is stored as null.
        values.put("cf_pevent_id", values.remove("cf_pevent_event_id"));

        values.put("cf_pevent_statut_core", "CREE");

        return customTableRecordDto;
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }
}
