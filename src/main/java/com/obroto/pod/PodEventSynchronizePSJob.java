/*
 * Mediation job that takes files whose names start with "B2B_PS" from an "in" folder, under the
 * chroot directory plus a path set on the provider, and loads their events into the ct_pod_event
 * table. Each file moves to ongoing, then to rejected if it is malformed, if any of its event ids
 * is not waiting for PS in the table, or if any step throws. Otherwise its entries are stamped
 * with their row id, new status and load date, written through the custom table API, and the file
 * moves to processed. The following job is detached at the start and put back by persistPodEvents,
 * so it is chained only once some file has been stored.
 */
package com.obroto.pod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.api.custom.CustomTableApi;
import org.cyberix.api.dto.custom.CustomTableDataDto;
import org.cyberix.api.dto.custom.CustomTableRecordDto;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.customEntities.CustomEntityTemplate;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.job.Job;

@Stateless
public class PodEventSynchronizePSJob extends Job {


    private static final String CT_POD_EVENT_TABLE = "ct_pod_event";
    private static final String CF_PEVENT_EXT_ID_FIELD = "cf_pevent_ext_id";
    private static final String CF_PEVENT_STATUT_CORE_FIELD = "cf_pevent_statut_core";
    private static final String CF_PEVENT_ID_FIELD = "cf_pevent_id";
    private static final String ID_FIELD = "id";
    private static final String CF_PEVENT_PS_LOAD_DATE = "cf_pevent_ps_load_date";

    @Inject
    protected ParamBeanFactory paramBeanFactory;

    @Inject
    private CustomTableApi customTableApi;
    @Inject
    private CustomTableService customTableService;

    /**
     * Set by execute so that persistPodEvents, which has no parameter for it, can reach the job
     * instance.
     */
    private JobExecutionResultImpl jobExecutionResult;
    /**
     * Holds the chained job while it is detached from the instance during the run.
     */
    private JobInstance followingJob;

    @Override
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException {
        this.jobExecutionResult = jobExecutionResult;
        this.followingJob = jobInstance.getFollowingJob();
        // Cleared so the chained job does not start when no file gets persisted.
        jobInstance.setFollowingJob(null);
        // Every file counts as one item in the processed or error counters.
        long incr = 1;

        String rootPodEventFolderPath = retrieveFolderPath();
        // A null or blank folder path ends the run without registering any error.
        if (rootPodEventFolderPath != null && !rootPodEventFolderPath.isBlank()) {
            // Files.walk recurses into subfolders of "in", and a missing folder raises an
            // IOException that the catch below reports; try-with-resources closes the directory
            // stream.
            try (Stream<Path> paths = Files.walk(Paths.get(paramBeanFactory.getChrootDir()  + rootPodEventFolderPath).resolve(Path.of("in")))) {
                // Symbolic links are not followed, and each matching file is moved to ongoing
                // before it is validated.
                paths.filter(path -> Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS) && isTakesTheFile(path))
                        .map(csvFilePath -> new PodEventFile(jobExecutionResult, csvFilePath))
                        .peek(csvFilePath -> csvFilePath.moveToOngoing())
                        .filter(podEventFile -> {
                            // An invalid file goes to rejected and is counted as one error.
                            boolean validPodFile = podEventFile.isValidPodFile();
                            if (!validPodFile) {
                                podEventFile.moveToRejected();
                                jobExecutionResult.addReport("\n the pod event file(s) is not in valid format, it will be moved to rejected directory");
                                log.warn("the pod event file(s) is not in valid format, it will be moved to rejected directory");
                                jobExecutionResult.addNbItemsProcessedWithError(incr);
                            }
                            return validPodFile;
                        })
                        .forEach(podEventFile -> {
                            // Starts empty and is passed to toPsPodEvents; the existence check
                            // then uses it as the file's list of event ids.
                            List<Long> listIdEvent = new ArrayList<>();
                            List<Map<String, Object>> podEventsEntries = podEventFile.toPsPodEvents(listIdEvent);
                            try {
                                // When the check fails, the entries are emptied so that nothing
                                // from this file is persisted.
                                if (!isPodEventEntriesExiste(listIdEvent, podEventsEntries)) {
                                    podEventFile.moveToRejected();
                                    jobExecutionResult.addReport("\n Fichier PoD_Event " + podEventFile.getFileName() + " avec Event_ID non present en base");
                                    log.warn("Fichier PoD_Event {} avec Event_ID  non present en base", podEventFile.getFileName());
                                    podEventsEntries = Collections.emptyList();
                                    jobExecutionResult.addNbItemsProcessedWithError(incr);
                                }
                                if (podEventsEntries != null && !podEventsEntries.isEmpty()) {
                                    persistPodEvents(podEventsEntries);
                                    podEventFile.moveToProcessed();
                                    jobExecutionResult.addNbItemsCorrectlyProcessed(incr);
                                }
                            } catch (Exception e) {
                                podEventFile.moveToRejected();
                                jobExecutionResult.addReport("\n Fichier PoD_Event " + podEventFile.getFileName() + " probleme " + e.getMessage());
                                log.warn("Fichier PoD_Event {} avec Event_ID ", podEventFile.getFileName());
                                jobExecutionResult.addNbItemsProcessedWithError(incr);
                            }
                        });
            } catch (IOException e) {
                jobExecutionResult.registerError("there was a problem during files reading");
                log.error("there was a problem during files reading", e);
            }
        }
    }

    /**
     * Case-sensitive prefix test on the bare file name; the folder path is ignored.
     */
    private boolean isTakesTheFile(Path path) {
        String fileName = path.getFileName().toString();
        return fileName.startsWith("B2B_PS");
    }

    /**
     * Builds one record per entry with overwrite off, sending all of the file's rows in a single
     * update.
     */
    private void persistPodEvents(List<Map<String, Object>> podEventsEntries) {
        CustomTableDataDto customTableDataDto = new CustomTableDataDto();
        customTableDataDto.setOverwrite(false);
        customTableDataDto.setCustomTableCode(CT_POD_EVENT_TABLE);
        customTableDataDto.setValues(podEventsEntries
                .stream()
                .map(stringMap -> toPodEventCustomEntityInstance(stringMap))
                .collect(Collectors.toList()));
        customTableApi.update(customTableDataDto);
        // Runs only when the update returns without throwing, which reattaches the chained job.
        jobExecutionResult.getJobInstance().setFollowingJob(followingJob);
    }

    private CustomTableRecordDto toPodEventCustomEntityInstance(Map<String, Object> stringMap) {
       
        CustomTableRecordDto customTableRecordDto=new CustomTableRecordDto();
        customTableRecordDto.setTableName(CT_POD_EVENT_TABLE);
        customTableRecordDto.setValues(new LinkedHashMap<String, Object>());
        // Entries are copied into a fresh LinkedHashMap, so each record's field order follows the
        // source map's iteration order.
        LinkedHashMap<String, Object> values = customTableRecordDto.getValues();
        values.putAll(stringMap);
        return customTableRecordDto;
    }

    private String retrieveFolderPath() {
        // A value set on the provider that is not a String throws ClassCastException.
        return (String) appProvider.getCfValue("cf_prv_pod_event_folder_path");
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }

    // Checks that every event id is waiting for PS in the table; if so, fills each entry with its row id, new status and load date
    private boolean isPodEventEntriesExiste(List<Long> idEvent, List<Map<String, Object>> podEventsEntries) {
        // Only rows still in status Attente_PS whose event id is in the file's list are fetched.
        Map<String, Object> filters = new HashMap<>();
        filters.put("cf_pevent_statut_core", "Attente_PS");
        filters.put("inList " + CF_PEVENT_ID_FIELD, idEvent);
        PaginationConfiguration paginationConfiguration = new PaginationConfiguration(null, null, filters, null,
                Arrays.asList(ID_FIELD, CF_PEVENT_ID_FIELD), new Object[0]);
        // One timestamp is shared by every entry of the file.
        Date loadingDateTime=new Date();
        CustomEntityTemplate cet = customTableService.getCET(CT_POD_EVENT_TABLE);
        List<Map<String, Object>> list = customTableService.list(cet.getDbTablename(), paginationConfiguration);
        // Example: ids [5, 7] with both rows waiting give 2 rows and pass; if row 7 is already
        // processed, 1 row comes back and the file is rejected. An empty id list never passes.
        if (CollectionUtils.isNotEmpty(list) && list.size()==idEvent.size()) {
            // Keys use the string form of the id, so an entry holding 5 as a Long or as "5" finds
            // the same row; two rows with the same event id make toMap throw, which rejects the
            // file.
            Map<String, Object> result = list.stream().collect(Collectors.toMap(s -> "key_" + s.get(CF_PEVENT_ID_FIELD), s -> s.get(ID_FIELD)));
            for (Map<String, Object> map : podEventsEntries) {
                map.put(ID_FIELD, result.get("key_" + map.get(CF_PEVENT_ID_FIELD)));
                // Changing the status here removes these rows from the Attente_PS filter on later
                // runs.
                map.put(CF_PEVENT_STATUT_CORE_FIELD, "Crée");
                map.put(CF_PEVENT_PS_LOAD_DATE, loadingDateTime);
            }
            return true;
        }
        return false;
    }
}
