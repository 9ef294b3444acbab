/*
 * Picks up POD event files from the "in" subfolder of the folder configured on the application
 * provider and stores their rows in the ct_pod_event custom table. Each regular file is wrapped in
 * a PodEventFile and moved to ongoing. Invalid files are moved to rejected. Valid files are parsed
 * into rows and checked for duplicate event ids, both within the file and against stored rows.
 * They are then inserted and the file is moved to processed. If the insert throws, the file is
 * moved to rejected instead. The job chained after this one is detached at the start of execute
 * and reattached by persistPodEvents, so it is kept only when an insert succeeds; the result and
 * the detached job are held in fields for that purpose.
 */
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

    /**
     * Both fields are overwritten at the start of every execute call and read later by
     * persistPodEvents, which has no other access to the run's result or to the detached following
     * job.
     */
    private JobExecutionResultImpl jobExecutionResult;
    private JobInstance followingJob;

    @Override
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException {
        log.info("checking pod event file");
        this.jobExecutionResult = jobExecutionResult;
        // The chained job is removed before any file is read, so a run in which no events are
        // inserted, or every insert fails, ends without the following job.
        followingJob = jobInstance.getFollowingJob();
        jobInstance.setFollowingJob(null);

        String rootPodEventFolderPath = retrieveFolderPath();
        // A null or blank configured path makes the run a no-op that writes nothing to the report.
        if (rootPodEventFolderPath != null && !rootPodEventFolderPath.isBlank()) {
            // The chroot directory and the configured value are joined by plain string
            // concatenation with no separator added. Files.walk is recursive, so regular files in
            // subfolders of "in" are read too.
            try (Stream<Path> paths = Files.walk(Paths.get(paramBeanFactory.getChrootDir() + rootPodEventFolderPath).resolve(Path.of("in")))) {
                // The stream is lazy, so each file is moved, validated and stored before the next
                // one is handled. Symbolic links are not counted as regular files here and are
                // skipped.
                paths.filter(path -> Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)).map(csvFilePath -> new PodEventFile(jobExecutionResult, csvFilePath))
                        .peek(PodEventFile::moveToOngoing).filter(podEventFile -> {
                            boolean validPodFile = podEventFile.isValidPodFile();
                            if (!validPodFile) {
                                podEventFile.moveToRejected();
                                jobExecutionResult.addReport("\n the pod event file(s) is not in valid format, it will be moved to rejected directory");
                                log.warn("the pod event file(s) is not in valid format, it will be moved to rejected directory");
                            }
                            return validPodFile;
                        }).forEach(podEventFile -> {
                            List<Map<String, Object>> podEventsEntries = podEventFile.toPodEvents();
                            // A duplicate rejects the whole file and nothing from it is stored,
                            // even rows whose ids are new.
                            if (isPodEventEntriesDuplicated(podEventsEntries)) {
                                podEventFile.moveToRejected();
                                jobExecutionResult.addReport("\n Fichier PoD_Event " + podEventFile.getFileName() + " avec Event_ID en doublon");
                                log.warn("Fichier PoD_Event {} avec Event_ID en doublon", podEventFile.getFileName());
                                podEventsEntries = Collections.emptyList();
                            } else {
                                try {
                                    // A file with no rows still goes to processed, but the
                                    // following job is not reattached for it.
                                    if (!podEventsEntries.isEmpty()) {
                                        persistPodEvents(podEventsEntries);
                                    }
                                    podEventFile.moveToProcessed();
                                } catch (RuntimeException e) {
                                    podEventFile.moveToRejected();
                                    jobExecutionResult.registerError("\n the events of pod event file " + podEventFile.getFileName() + " could not be stored, it will be moved to rejected directory");
                                    log.error("the events of pod event file {} could not be stored, it will be moved to rejected directory", podEventFile.getFileName(), e);
                                }
                            }
                        });
            } catch (IOException e) {
                // An IOException from the directory walk ends the scan of all remaining files.
                jobExecutionResult.registerError("there was a problem during files reading");
                log.error("there was a problem during files reading", e);
            }
        }
    }

    /**
     * True when two rows share an EVENT_ID or any id already exists in ct_pod_event. Example: ids
     * 5, 7, 5 give a set of two against three rows, so the check is true before any lookup; ids 5,
     * 7 lead to one lookup per id, stopping at the first stored one. Two null ids also count as
     * duplicates, but nulls are not looked up.
     */
    private boolean isPodEventEntriesDuplicated(List<Map<String, Object>> podEventsEntries) {
        Set<Object> eventIds = new HashSet<>();
        podEventsEntries.forEach(entries -> eventIds.add(entries.get("EVENT_ID")));
        return podEventsEntries.size() != eventIds.size() ||
                eventIds.stream()
                        .filter(eventId -> Objects.nonNull(eventId) && customTableService.containsRecordOfTableByColumn("ct_pod_event", "cf_pevent_id",
                                Long.valueOf(eventId.toString()))).findFirst().isPresent();
    }

    /**
     * All rows of one file go in a single create call. If create throws, the following job is not
     * reattached and the caller rejects the file.
     */
    private void persistPodEvents(List<Map<String, Object>> podEventsEntries) {
        CustomTableDataDto customTableDataDto = new CustomTableDataDto();
        customTableDataDto.setOverwrite(false);
        customTableDataDto.setCustomTableCode("ct_pod_event");
        customTableDataDto.setValues(podEventsEntries.stream().map(this::toPodEventCustomEntityInstance).collect(Collectors.toList()));
        customTableApi.create(customTableDataDto);
        jobExecutionResult.getJobInstance().setFollowingJob(followingJob);
    }

    /**
     * Every key is lowercased and prefixed. For example, EVENT_ID becomes cf_pevent_event_id,
     * which is then moved to cf_pevent_id. The Crée status set here is what
     * PodUpdateFromPodEventJob selects on, and the load date is taken once per record.
     */
    private CustomTableRecordDto toPodEventCustomEntityInstance(Map<String, Object> stringMap) {
        CustomTableRecordDto customTableRecordDto = new CustomTableRecordDto();
        customTableRecordDto.setTableName("ct_pod_event");
        customTableRecordDto.setValues(new LinkedHashMap<>());
        final Date loadingDateTime = new Date();
        LinkedHashMap<String, Object> values = customTableRecordDto.getValues();
        stringMap.keySet().forEach(key -> {
            values.put(("cf_pevent_" + key).toLowerCase(), stringMap.get(key));
            values.put("cf_pevent_statut_core", "Crée");
            values.put("cf_prod_event_load_date", loadingDateTime);
        });
        values.put("cf_pevent_id", values.remove("cf_pevent_event_id"));
        return customTableRecordDto;
    }

    /**
     * @return pod event folder relative path
     */
    private String retrieveFolderPath() {
        // The configured value is a custom field of the application provider, cast to String; a
        // non-String value throws ClassCastException.
        return (String) appProvider.getCfValue("cf_prv_pod_event_folder_path");
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }
}
