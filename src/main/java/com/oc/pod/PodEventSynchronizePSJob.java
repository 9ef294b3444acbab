/*
 * Scans every file under the chroot folder's in subtree whose name starts with B2B_PS, parses it
 * into pod event entries, and marks the matching pending rows of the ct_pod_event custom table as
 * loaded. Each file goes to ongoing before its format check, then to rejected or processed
 * depending on the format, the pending-row check and persistence. Once a file's rows are written,
 * the class-to-value pairs from slots 1 to 8 are stored on the matching order offer, or on its
 * subscription when the order is validated. The execution result and the detached follow-up job
 * are kept in fields so the helpers can report and re-arm that job.
 */
package com.oc.pod;

import com.oc.utils.OcJobHelper;

import javax.ejb.Stateless;
import javax.inject.Inject;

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

import org.apache.commons.collections4.CollectionUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.api.custom.CustomTableApi;
import org.cyberix.api.dto.custom.CustomTableDataDto;
import org.cyberix.api.dto.custom.CustomTableRecordDto;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.cpq.commercial.CommercialOrder;
import org.cyberix.model.cpq.commercial.CommercialOrderEnum;
import org.cyberix.model.cpq.commercial.OrderOffer;
import org.cyberix.model.customEntities.CustomEntityTemplate;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.service.PointOfDeliveryService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.cpq.order.CommercialOrderService;
import org.cyberix.service.cpq.order.OrderOfferService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.job.Job;

@Stateless
public class PodEventSynchronizePSJob extends Job {

    private static final String CT_POD_EVENT_TABLE = "ct_pod_event";
    private static final String CF_PEVENT_EXT_ID_FIELD = "cf_pevent_ext_id";
    private static final String CF_PEVENT_DATE_FIELD = "cf_pevent_event_date";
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

    @Inject
    private PointOfDeliveryService pointOfDeliveryService;

    @Inject
    private OrderOfferService orderOfferService;
    
    @Inject
    private CommercialOrderService commercialOrderService;
    
    @Inject
    private SubscriptionService subscriptionService;

    /**
     * Set at the start of each execute call and read by persistPodEvents, which takes no result
     * parameter.
     */
    private JobExecutionResultImpl jobExecutionResult;
    /**
     * Follow-up job taken off the instance in execute and put back only by persistPodEvents, so a
     * run that writes no rows ends without triggering it.
     */
    private JobInstance followingJob;

	@Override
	@SuppressWarnings("resource")
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance)
            throws BusinessException {
        this.jobExecutionResult = jobExecutionResult;
        this.followingJob = jobInstance.getFollowingJob();
        jobInstance.setFollowingJob(null);
        // Every file counts as one item, either processed or in error.
        long incr = 1;

        String rootPodEventFolderPath = OcJobHelper.retrieveFolderPathOrCreateIt(appProvider, paramBeanFactory.getChrootDir());
        // A blank folder path skips the whole scan without registering an error.
        if (!rootPodEventFolderPath.isBlank()) {
            try (
            		// @formatter:off
            		Stream<Path> paths = Files.walk(Paths.get(rootPodEventFolderPath).resolve(Path.of("in")));
            		// @formatter:on
            		) {
                // Files.walk descends into all subdirectories of in. Only regular files are taken,
                // symbolic links are not followed, and the name must pass the prefix check.
                paths.filter(path -> Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)
                   && isTakesTheFile(path))
                		.map(csvFilePath -> new PodEventFile(jobExecutionResult,csvFilePath))
	                			.filter(podEventFile -> validateFile(jobExecutionResult, incr, podEventFile))
	                			.forEach(podEventFile -> {
	                				List<Long> listIdEvent = new ArrayList<>();
	                				// toPsPodEvents fills listIdEvent with the file's event ids
	                				// while building the entries, and the pending-row check needs
	                				// that list.
	                				List<Map<String, Object>> podEventsEntries = podEventFile.toPsPodEvents(listIdEvent);
	                				try {	
	                					// If any event id of the file is not pending, the whole
	                					// file is rejected. Emptying the entries makes the next
	                					// block skip persistence.
	                					if(!isPodEventEntriesExiste(listIdEvent,podEventsEntries)) {
	                						podEventFile.moveToRejected();
	                						jobExecutionResult.addReport(
	                                            	"\n Fichier PoD_Event "+podEventFile.getFileName() +" avec Event_ID non present en base");
	                                    	log.warn("Fichier PoD_Event {} avec Event_ID  non present en base", podEventFile.getFileName());
	                                    	podEventsEntries = Collections.emptyList();
	                                    	jobExecutionResult.addNbItemsProcessedWithError(incr);
	                					
	                					} 
	                					if (podEventsEntries != null && !podEventsEntries.isEmpty()) {	
	                						persistPodEvents(podEventsEntries);
	                						podEventFile.moveToProcessed();
	                						jobExecutionResult.addNbItemsCorrectlyProcessed(incr);
	                					}
	                				} catch(Exception e) {
	                					podEventFile.moveToRejected();
	                					jobExecutionResult.addReport(
	                							"\n Fichier PoD_Event "+podEventFile.getFileName() +" probleme " + e.getMessage());
	                					log.warn("Fichier PoD_Event {} avec Event_ID ", podEventFile.getFileName());
	                					jobExecutionResult.addNbItemsProcessedWithError(incr);
	                				}
	                			});
            } catch (IOException e) {
                jobExecutionResult.registerError("there was a problem during files reading");
                log.error("there was a problem during files reading", e);
            }
        }
        return;
    }


    /**
     * Case-sensitive prefix match on the bare file name, ignoring the directory.
     */
    private boolean isTakesTheFile(Path path) {
        String fileName = path.getFileName().toString();
        return fileName.startsWith("B2B_PS");
    }


    private void persistPodEvents(List<Map<String,Object>> podEventsEntries) {
        CustomTableDataDto customTableDataDto = new CustomTableDataDto();
        customTableDataDto.setOverwrite(false);
        customTableDataDto.setCustomTableCode(CT_POD_EVENT_TABLE);
        // Each entry already holds the id of an existing row, plus the new status and load date
        // added by isPodEventEntriesExiste.
        List<CustomTableRecordDto> recordDtoList = podEventsEntries.stream().map(this::toPodEventCustomEntityInstance)
                .collect(Collectors.toList());
        customTableDataDto.setValues(recordDtoList);
        customTableApi.update(customTableDataDto);
        // Re-armed before the offer update, so the follow-up job stays set even if that update
        // throws.
        jobExecutionResult.getJobInstance().setFollowingJob(followingJob);
        updateOrderOfferOrSubscription(podEventsEntries);
    }

    private CustomTableRecordDto toPodEventCustomEntityInstance(Map<String, Object> stringMap) {
        CustomTableRecordDto customTableRecordDto = new CustomTableRecordDto();
        customTableRecordDto.setTableName(CT_POD_EVENT_TABLE);
        // Values go into a fresh LinkedHashMap, so the record does not share its map with the
        // entry.
        customTableRecordDto.setValues(new LinkedHashMap<>());
        LinkedHashMap<String, Object> values = customTableRecordDto.getValues();
        values.putAll(stringMap);
    return customTableRecordDto;
    }


	@Override
	public JobCategoryEnum getJobCategory() {
		return CyberixJobCategoryEnum.MEDIATION;
	}
	
	/**
	 * Checks that every event id is pending in the table and, if so, enriches the entries with their row id,
	 * the new status and the loading date.
	 */
	private boolean isPodEventEntriesExiste(List<Long> idEvent, List<Map<String,Object>> podEventsEntries) {
		// Only rows whose status is Attente_PS and whose cf_pevent_id is in the file's id list are
		// selected. The id and cf_pevent_id columns are the only ones fetched.
		Map<String, Object> filters = new HashMap<>();
		filters.put("cf_pevent_statut_core", "Attente_PS");
		filters.put("inList cf_pevent_id", idEvent);
		
		PaginationConfiguration paginationConfiguration 
		= new PaginationConfiguration(null, null, filters, null,
				Arrays.asList(ID_FIELD,CF_PEVENT_ID_FIELD), new Object[0]);
		// One timestamp is shared by all entries of the file.
		Date loadingDateTime =new Date();
		CustomEntityTemplate cet = customTableService.getCET(CT_POD_EVENT_TABLE);
		List<Map<String, Object>> list = customTableService.list(cet.getDbTablename(), paginationConfiguration);
		// Example: file ids [5, 7]. If both rows are pending, 2 rows come back and the check
		// passes. If 7 is no longer pending, only 1 row comes back and it fails. Duplicate ids in
		// the file also make the sizes differ, and an empty result always fails.
		if(CollectionUtils.isNotEmpty(list) && list.size() == idEvent.size()) {
			// Keys look like "key_5" and map to the row id. Two rows with the same cf_pevent_id
			// make toMap throw IllegalStateException, which execute turns into a rejection.
			Map<String,Object> result = list.stream().collect(Collectors.toMap(s -> "key_" +s.get(CF_PEVENT_ID_FIELD), s-> s.get(ID_FIELD)));
			for(Map<String,Object> map : podEventsEntries) {
				map.put(ID_FIELD, result.get("key_"+map.get(CF_PEVENT_ID_FIELD)));
				map.put(CF_PEVENT_STATUT_CORE_FIELD,"Cr\u00e9e");
				map.put(CF_PEVENT_PS_LOAD_DATE, loadingDateTime );
			}
			return true;
		} else {
			return false;
		}
	}

	private void updateOrderOfferOrSubscription(List<Map<String, Object>> psMapList) {
        log.info("updateOrderOfferOrSubscription for {}",psMapList);
		for (Map<String, Object> psRecord : psMapList) {
			try {
				// Records without an event id are skipped silently. The value must be a Long, or
				// the cast throws.
				if (!psRecord.containsKey("cf_pevent_id")) {
					continue;
				}
				Long eventId = (Long) psRecord.get("cf_pevent_id");

                Map<String, Long> mapPs = buildPuissanceSouscriteMap(psRecord);
                
                // A record with no usable class/value pair has nothing to store, so it is skipped
                // with a warning.
                if (mapPs.isEmpty()) {
                    log.warn("No puissance souscrite classes found for event_id {}", eventId);
                    continue;
                }

				Map<String, Object> filters = new HashMap<>();
				filters.put(CF_PEVENT_ID_FIELD, eventId);
				// Reads the stored row's external id and event date, which locate the order offer.
				Map<String, Object> values = customTableService.getValues(CT_POD_EVENT_TABLE, new String[] { "cf_pevent_ext_id", "cf_pevent_event_date" },
						filters);
				
				if (values != null && !values.isEmpty()) {
					Date eventDate = (Date) values.get("cf_pevent_event_date");
					String extId = (String) values.get("cf_pevent_ext_id");

					log.info("Searching order offer with extId {} and evenDate {}", extId, eventDate);
					OrderOffer orderOffer = pointOfDeliveryService.findOrderOfferByPodEvent(extId, eventDate);
					CommercialOrder order = commercialOrderService.findById(orderOffer.getOrder().getId());
					// For a validated order, the values go on the subscription, dated with the
					// event date. Otherwise they go on the offer itself, dated now. The offer is
					// saved in both cases.
					if(CommercialOrderEnum.VALIDATED.name().equals(order.getStatus())) {
						Subscription subscription = (Subscription) subscriptionService.findById(orderOffer.getSubscription().getId(),true);
						OcJobHelper.createOrUpdateCfValue(subscription,"ve_sub_requested_puissance_souscrite", mapPs,eventDate);
						subscription = (Subscription) subscriptionService.updateNoCheck(subscription);
						orderOffer.setSubscription(subscription);
					}else {
						OcJobHelper.createOrUpdateCfValue(orderOffer,"ve_orderoffer_requested_puissance_souscrite", mapPs,new Date());
					}
					orderOfferService.update(orderOffer);
				} else {
					// This exception is logged and rethrown below, so execute rejects the file.
					// The custom table write has already been issued by then.
					throw new NullPointerException("No order offer for this event_id " + eventId);
				}
			} catch (Exception e) {
				log.error("Error while updating order offer for psRecord {}. Message : {}", psRecord, e.getMessage());
				throw e;
			}
		}
		
	}
	
	
	/**
	 * @return true if the file is in Valid format
	 */
    private boolean validateFile(JobExecutionResultImpl jobExecutionResult, long incr, PodEventFile podEventFile) {
        // The file is moved to ongoing before the format check, so every candidate passes through
        // ongoing, valid or not.
        podEventFile.moveToOngoing();
        boolean validPodFile = podEventFile.isValidPodFile();
        if (!validPodFile) {
            podEventFile.moveToRejected();
            jobExecutionResult.addReport(
                "\n the pod event file(s) is not in valid format, it will be moved to rejected directory");
            log.warn("the pod event file(s) is not in valid format, it will be moved to rejected directory");
            jobExecutionResult.addNbItemsProcessedWithError(incr);
        }
        return validPodFile;
    }

    private Map<Long, Map<String, Long>> buildPsMap(List<Map<String, Object>> mapList) {
        Map<Long, Map<String, Long>> finalMap = new HashMap<>();

        for (Map<String, Object> sourceMap : mapList) {
            Map<String, Long> targetMap = new HashMap<>();
            for (int i = 1; i <= 8; i++) {
                if (sourceMap.containsKey("cf_pevent_ps_classe_" + i) && sourceMap.containsKey("cf_pevent_ps_" + i)) {
                    targetMap.put(
                            (String) sourceMap.get("cf_pevent_ps_classe_" + i),
                            Long.valueOf((String) sourceMap.getOrDefault("cf_pevent_ps_" + i, "0")));
                }
            }
            if (sourceMap.containsKey("cf_pevent_id")) {
                finalMap.put((Long) sourceMap.get("cf_pevent_id"), targetMap);
            }
        }

        return finalMap;
    }
    
    /**
     * Example: classe_2 = "X" with ps_2 = " 12 " yields X → 12. A blank value is skipped, and an
     * unparseable one is logged and skipped. Slots missing either part are ignored, and a class
     * repeated in a later slot overwrites the earlier value.
     */
    private Map<String, Long> buildPuissanceSouscriteMap(Map<String, Object> sourceMap) {
        Map<String, Long> targetMap = new HashMap<>();
        for (int i = 1; i <= 8; i++) {
            Object classe = sourceMap.get("cf_pevent_ps_classe_" + i);
            Object ps = sourceMap.get("cf_pevent_ps_" + i);
            if (classe != null && ps != null) {
                String psStr = String.valueOf(ps).trim();
                if (psStr.isEmpty()) {
                    continue;
                }
                try {
                	targetMap.put(
                            (String) classe,
                            Long.valueOf(psStr));
                } catch (NumberFormatException e) {
                    log.warn("Unable to parse cf_pevent_ps_{}='{}' for classe '{}' on record {}", i, ps, classe, sourceMap, e);
                }
            }
        }
        return targetMap;
    }
}
