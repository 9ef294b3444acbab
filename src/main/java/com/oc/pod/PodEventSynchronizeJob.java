/*
 * Loads point-of-delivery event files from the "in" folder under the provider's folder, turns each
 * row into a record of the ct_pod_event custom table, and pushes the row's values onto the
 * matching order offer or subscription, point of delivery and home info. execute walks the files,
 * processingPodEventFile runs one file, persistPodEvents handles its rows, and saveRejectedEvents
 * writes out the rows set aside. Rows are checked and applied one by one, then created in a single
 * batch per file. The rejected-row set and the detached following job are instance state shared by
 * these methods during one run.
 */
package com.oc.pod;

import com.oc.utils.OcJobHelper;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.transaction.Transactional;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.ValidationException;
import org.cyberix.api.custom.CustomTableApi;
import org.cyberix.api.dto.custom.CustomTableDataDto;
import org.cyberix.api.dto.custom.CustomTableRecordDto;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.HomeInfo;
import org.cyberix.model.PointOfDelivery;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.cpq.commercial.CommercialOrder;
import org.cyberix.model.cpq.commercial.CommercialOrderEnum;
import org.cyberix.model.cpq.commercial.OrderOffer;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.HomeInfoService;
import org.cyberix.service.PointOfDeliveryService;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.billing.impl.UserAccountService;
import org.cyberix.service.cpq.order.CommercialOrderService;
import org.cyberix.service.cpq.order.OrderOfferService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.job.Job;

@Stateless
public class PodEventSynchronizeJob extends Job {


    /**
     * Code of the custom table that receives one record per accepted event row; the duplicate
     * check also reads it.
     */
    public static final String CT_POD_EVENT = "ct_pod_event";
    /**
     * Column holding the event id: the duplicate check searches it, and
     * toPodEventCustomEntityInstance renames the row's EVENT_ID value to it.
     */
    public static final String CF_PEVENT_ID = "cf_pevent_id";
    /**
     * Second pattern tried by getEventDateParsed when the yyyy-MM-dd pattern gives no date.
     */
    private static final String FRENCH_FORMAT_PATTERN = "dd/MM/yyyy";
    /**
     * Rows set aside for the file being processed; filled by the duplicate check and by failures
     * in persistPodEvents, then written out and emptied by saveRejectedEvents after each file.
     */
    private final Set<Map<String, Object>> rejectedEvents = new HashSet<>();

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

    @Inject
    private HomeInfoService homeInfoService;

    @Inject
    private BillingAccountService billingAccountService;

    @Inject
    private UserAccountService userAccountService;

    /**
     * Kept so persistPodEvents and saveRejectedEvents can update counters and the following job
     * without the result being passed down.
     */
    private JobExecutionResultImpl jobExecutionResult;

    /**
     * Following job taken off the instance at the start of a run; persistPodEvents puts it back
     * only when a file yields at least one created record.
     */
    private JobInstance followingJob;

    @Override
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException {
        // The set is an instance field, so rows left from an earlier run must not leak into this
        // one.
        rejectedEvents.clear();
        this.jobExecutionResult = jobExecutionResult;
        // the following job is detached and only re-attached once some events have been persisted
        this.followingJob = jobInstance.getFollowingJob();
        jobInstance.setFollowingJob(null);
        // Fixed value handed to OcJobHelper.validateFile for every file.
        long incr = 1L;

        String rootPodEventFolderPath = OcJobHelper.retrieveFolderPathOrCreateIt(appProvider, paramBeanFactory.getChrootDir());
        // A blank folder path means nothing is read and the run ends without error.
        if (StringUtils.isNotBlank(rootPodEventFolderPath)) {
            Path inDir = Paths.get(rootPodEventFolderPath).resolve(Path.of("in"));
            // Files.walk descends into subfolders of "in" too, so every matching regular file
            // below it is taken, each handled fully before the next.
            try (Stream<Path> paths = Files.walk(inDir)) {
                paths
                        .filter(path -> Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)
                                && this.isTakesTheFile(path)
                        ).map(csvFilePath -> new PodEventFile(jobExecutionResult, csvFilePath))
                        .filter(podEventFile -> OcJobHelper.validateFile(jobExecutionResult, incr, podEventFile))
                        .forEach(processingPodEventFile());
            } catch (IOException e) {
                // A read failure ends the walk; files already handled stay processed.
                jobExecutionResult.registerError("there was a problem during files reading " + e.getMessage());
                log.error("there was a problem during files reading", e);
            }
        }
        return;
    }


    /**
     * Derives the flow type stored on each record from the file name prefix; anything not starting
     * with C12 or C15 is treated as ADIF, which holds because isTakesTheFile only admits these
     * three prefixes.
     */
    private String getTypeFileLoad(PodEventFile podEventFile) {
        String fileName = podEventFile.getFileName();
        if (fileName.startsWith("C12")) {
            return "C12";
        } else if (fileName.startsWith("C15")) {
            return "C15";
        } else {
            return "ADIF";
        }
    }


    /**
     * Only names starting with C15, C12 or ADIF are picked up; other files in the folder are left
     * in place untouched.
     */
    private boolean isTakesTheFile(Path path) {
        String fileName = path.getFileName().toString();
        return fileName.startsWith("C15") || fileName.startsWith("C12") || fileName.startsWith("ADIF");
    }

    /**
     * Applies each row in order: duplicate and EVENT_ID check, conversion to a record, order offer
     * update, point of delivery update; a row is added to the batch only if all of these succeed.
     */
    private void persistPodEvents(PodEventFile podEventFile, List<Map<String, Object>> podEventsEntries) {
        String typeFile = getTypeFileLoad(podEventFile);
        // C12 files start their records in status "Attente_PS", all other types in "Crée".
        String statut = typeFile.equals("C12") ? "Attente_PS" : "Crée";
        List<CustomTableRecordDto> eventList = new ArrayList<>();
        for (Map<String, Object> entry : podEventsEntries) {
            try {
                // Throws ValidationException for a missing or already stored EVENT_ID, after
                // putting the row into rejectedEvents itself.
                isDuplicatedPodEventEntries(entry);
                CustomTableRecordDto podEventCustomEntityInstance = toPodEventCustomEntityInstance(typeFile, statut, entry);
                updateOrderOffer(podEventCustomEntityInstance);
                updatePointOfDelivery(podEventCustomEntityInstance);
                eventList.add(podEventCustomEntityInstance);
            } catch (ValidationException e) {
                log.error(e.getMessage(), e);
                entry.put("ERROR_MESSAGE", e.getMessage());
            } catch (Exception e) {
                log.error("Error at persistPodEvents for {} caused by {}", entry, e.getMessage());
                log.error(e.getMessage(), e);
                entry.put("ERROR_MESSAGE", e.getMessage());
                rejectedEvents.add(entry);
            }
        }
        // One create call per file, and only when at least one row passed; a file whose rows all
        // fail creates nothing and leaves the following job detached.
        if (!eventList.isEmpty()) {
            CustomTableDataDto customTableDataDto = new CustomTableDataDto();
            // With overwrite off the batch is added to the table rather than replacing its
            // content.
            customTableDataDto.setOverwrite(false);
            customTableDataDto.setCustomTableCode(CT_POD_EVENT);
            customTableDataDto.setValues(eventList);
            customTableApi.create(customTableDataDto);
            jobExecutionResult.getJobInstance().setFollowingJob(followingJob);
            jobExecutionResult.addNbItemsCorrectlyProcessed(eventList.size());
        }
    }


    /**
     * Builds a record by prefixing each row key with "cf_pevent_" and lowercasing it, so EVENT_ID
     * becomes cf_pevent_event_id and ID_STRUCTURE_HOROSAISONNIERE is shortened to
     * cf_pevent_id_struct_horos first.
     */
    private CustomTableRecordDto toPodEventCustomEntityInstance(String typeFile, String statut, Map<String, Object> stringMap) {
        var customTableRecordDto = new CustomTableRecordDto();
        customTableRecordDto.setTableName(CT_POD_EVENT);
        // One timestamp per record, used for both load-date columns.
        Date loadingDateTime = new Date();
        LinkedHashMap<String, Object> values = new LinkedHashMap<>();
        stringMap.keySet().forEach(key -> {
            values.put(("cf_pevent_" + ((key.equalsIgnoreCase("ID_STRUCTURE_HOROSAISONNIERE") ? "id_struct_horos" : key))).toLowerCase(), stringMap.get(key));
            // These four columns get the same values on every pass of the loop; an empty row would
            // get none of them.
            values.put("cf_pevent_statut_core", statut);
            values.put("cf_pevent_type_flux_core", typeFile);
            values.put("cf_pevent_ps_load_date", loadingDateTime);
            values.put("cf_prod_event_load_date", loadingDateTime);
        });
        // Moves the event id to the cf_pevent_id column that the duplicate check and
        // updateOrderOffer read.
        values.put("cf_pevent_id", values.remove("cf_pevent_event_id"));
        values.remove("ERROR_MESSAGE");
        customTableRecordDto.setValues(values);
        return customTableRecordDto;
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }


    /**
     * Copies INSEE code, client category, supplier calendar and subscribed power from the record
     * onto the point of delivery found by the record's external id; a blank id or no match changes
     * nothing.
     */
    private void updatePointOfDelivery(CustomTableRecordDto ctRecordDto) {
        String extId = ctRecordDto.getValues().get("cf_pevent_ext_id").toString();
        if (!extId.isBlank()) {
            Object codeInsee = ctRecordDto.getValues().get("cf_pevent_code_insee");
            Object catClient = ctRecordDto.getValues().get("cf_pevent_cat_client");
            Object calFour = ctRecordDto.getValues().get("cf_pevent_cal_four");
            Object ps = ctRecordDto.getValues().get("cf_pevent_puiss_souscrite");
            Object adjustedCar = ctRecordDto.getValues().get("cf_pevent_car");
            try {
                PointOfDelivery pointOfDelivery = pointOfDeliveryService.findPointOfDeliveryByPodEvent(extId);
                if (pointOfDelivery != null) {
                    log.info("update pointOfDelivery {}, with ve_pod_code_insee {}, ve_pod_cat_client {}, ve_pod_cal_four {}, ve_pod_puiss_souscrite {}", pointOfDelivery.getId(), codeInsee, catClient, calFour, ps);
                    pointOfDelivery.setCfValue("ve_pod_code_insee", codeInsee);
                    pointOfDelivery.setCfValue("ve_pod_cat_client", catClient);
                    pointOfDelivery.setCfValue("ve_pod_cal_four", calFour);
                    pointOfDelivery.setCfValue("ve_pod_puiss_souscrite", ps);
                    pointOfDeliveryService.update(pointOfDelivery);
                    // The car value is read as a string and converted to a map, then set on the
                    // latest home info of this point of delivery, if there is one.
                    if (adjustedCar != null) {
                        Optional<HomeInfo>  lastByPod = homeInfoService.findLastByPod(pointOfDelivery.getId());
                        lastByPod.ifPresent(h -> {
                            Map<String, Integer> carMap = OcJobHelper.convertStringToMap((String) adjustedCar);
                            h.setCarUpdated(carMap);
                            log.info("update HomeInfo {} with car {}", h.getId(), carMap);
                            homeInfoService.update(h);
                        });
                    }
                }
            } catch (Exception e) {
                log.error("Error while updating point of delivery with external id {} Message : {}", extId, e.getMessage());
                log.error(e.getMessage(), e);
                // Rethrown so persistPodEvents sets the row aside and leaves it out of the batch.
                throw e;
            }
        }
    }

    /**
     * Finds the order offer from the external id and parsed event date, links it to the event id,
     * then writes the row's values either to the subscription or to the offer depending on the
     * order status.
     */
    private void updateOrderOffer(CustomTableRecordDto ctRecordDto) {
        String extId = ctRecordDto.getValues().get("cf_pevent_ext_id").toString();
        if (!extId.isBlank()) {
            Date currentDate = new Date();
            Object eventDate = ctRecordDto.getValues().get("cf_pevent_event_date");
            try {
                // The event date is parsed as yyyy-MM-dd or dd/MM/yyyy to find the offer, the same
                // way as the parsed date stored below.
                OrderOffer orderOffer = pointOfDeliveryService.findOrderOfferByPodEvent(extId, getEventDateParsed(eventDate));
                orderOffer.setCfValue("ve_orderoffer_podevent", ctRecordDto.getValues().get(CF_PEVENT_ID));
                Object segmentPrm = ctRecordDto.getValues().get("cf_pevent_segment_prm");
                Object profile = ctRecordDto.getValues().get("cf_pevent_profil");
                Object fta = ctRecordDto.getValues().get("cf_pevent_fta");
                Object caseNumber = ctRecordDto.getValues().get("cf_pevent_id_affaire");
                CommercialOrder order = commercialOrderService.findById(orderOffer.getOrder().getId());
                // For a validated order the tariff values go onto the subscription, and the
                // offer's dates are left as they are.
                if (CommercialOrderEnum.VALIDATED.name().equals(order.getStatus())) {
                    Subscription subscription = subscriptionService.findById(orderOffer.getSubscription().getId(), true);
                    OcJobHelper.createOrUpdateCfValue(subscription, "ve_sub_requested_fta", fta, currentDate);
                    OcJobHelper.createOrUpdateCfValue(subscription, "ve_sub_option_tarifaire", segmentPrm, currentDate);
                    OcJobHelper.createOrUpdateCfValue(subscription, "ve_sub_profil", profile, currentDate);
                    subscription = subscriptionService.updateNoCheck(subscription);
                    orderOffer.setSubscription(subscription);
                } else {
                    log.info("update orderOffer {} with caseNumber {} and fta {}, option_tarifaire {}, profil {}, activation_date {}", orderOffer.getId(), caseNumber, fta, segmentPrm, profile, eventDate);
                    OcJobHelper.createOrUpdateCfValue(orderOffer, "ve_orderoffer_requested_fta", fta, currentDate);
                    OcJobHelper.createOrUpdateCfValue(orderOffer, "ve_orderoffer_option_tarifaire", segmentPrm, currentDate);
                    OcJobHelper.createOrUpdateCfValue(orderOffer, "ve_orderoffer_profil", profile, currentDate);
                    OcJobHelper.createOrUpdateCfValue(orderOffer, "ve_orderoffer_podevent_case_number", caseNumber, currentDate);
                    Date eventDateParsed = getEventDateParsed(eventDate);
                    OcJobHelper.createOrUpdateCfValue(orderOffer, "ve_orderoffer_customer_requested_activation_date", eventDateParsed, currentDate);
                    // May move the billing account's first payment date earlier, see
                    // updateInitPaymentDate.
                    updateInitPaymentDate(orderOffer, eventDateParsed);
                    orderOffer.setDeliveryDate(eventDateParsed);
                    updateCFsStartDate(orderOffer, eventDateParsed);
                }
                // Saves the offer in both branches, with the event link set before the branch.
                orderOfferService.update(orderOffer);
            } catch (Exception e) {
                log.error("Error while updating order offer with external id {} and event date {}. Message : {}", extId, eventDate, e.getMessage());
                // Rethrown so persistPodEvents sets the row aside and leaves it out of the batch.
                throw e;
            }
        }
    }

    /**
     * Used when a whole file fails: the file goes to the rejected folder and the message goes into
     * its report.
     */
    private void registerError(PodEventFile podEventFile, String message) {
        podEventFile.moveToRejected();
        podEventFile.addReport(message);
        log.error(message);
    }


    /**
     * Moves the billing account's first payment date back to the last occurrence of its selected
     * payment day on or before the event date, but only when the event is earlier than the stored
     * date. With payment day 15 and an event on the 10th, the 15th of that month is later than the
     * event, so the 15th of the previous month is used; with payment day 5, the 5th of the event
     * month is kept.
     */
    @Transactional
    public void updateInitPaymentDate(OrderOffer orderOffer, Date eventDate) {
        UserAccount userAccount = userAccountService.findById(orderOffer.getUserAccount().getId());
        BillingAccount ba = billingAccountService.findById(userAccount.getBillingAccount().getId());
        // The selected payment day is stored as a string custom field and must parse as a number.
        long paymentDay = Long.parseLong((String) ba.getCfValue("ve_ba_selected_payment_day"));
        Date oldPaymentDate = (Date) ba.getCfValue("ve_ba_init_payment_date");
        log.info("updateInitPaymentDate for orderOffer {} with eventDate {} and oldPaymentDate {}", orderOffer.getId(), eventDate, oldPaymentDate);
        if ((eventDate != null) && eventDate.before(oldPaymentDate)) {
            Calendar paymentCal = Calendar.getInstance();
            paymentCal.setTime(eventDate);
            paymentCal.set(Calendar.DAY_OF_MONTH, (int) paymentDay);
            if (paymentCal.getTime().after(eventDate)) {
                paymentCal.add(Calendar.MONTH, -1);
            }
            ba.setCfValue("ve_ba_init_payment_date", paymentCal.getTime());
            billingAccountService.updateNoCheck(ba);
        }
    }

    /**
     * Sets the start of the period of the first value of every offer custom field that has a
     * period to the event date, keeping its value; fields without a period are left unchanged.
     */
    private void updateCFsStartDate(OrderOffer orderOffer, Date eventDate) {
        try {
            Set<String> orderOfferCFkeysList = Optional.ofNullable(orderOffer.getCfValues()).map(CustomFieldValues::getValuesByCode).map(Map::keySet).orElse(Collections.emptySet());
            for (String key : orderOfferCFkeysList) {
                Map<String, List<CustomFieldValue>> map = Optional.ofNullable(orderOffer.getCfValues()).map(CustomFieldValues::getValuesByCode).orElse(Collections.emptyMap());
                if (map.get(key) == null || map.get(key).isEmpty()) continue;
                CustomFieldValue ooCfValue = map.get(key).get(0);
                if (ooCfValue != null && ooCfValue.getPeriod() != null) {
                    DatePeriod period = ooCfValue.getPeriod();
                    period.setFrom(eventDate);
                    // Priority -1 is passed when writing the value back with its changed period.
                    orderOffer.setCfValue(key, ooCfValue.getPeriod(), -1, ooCfValue.getValue());
                }
            }
        } catch (Exception e) {
            // Any failure becomes a ValidationException, which persistPodEvents catches in its
            // first branch.
            throw new ValidationException(e.getMessage());
        }
    }

    /**
     * Accepts both yyyy-MM-dd and dd/MM/yyyy, and returns null when the first pattern gives null
     * and the second does too.
     */
    private Date getEventDateParsed(Object eventDate) {
        Date date = DateUtils.parseDateWithPattern(eventDate.toString(), "yyyy-MM-dd");
        if (date == null) {
            date = DateUtils.parseDateWithPattern(eventDate.toString(), FRENCH_FORMAT_PATTERN);
        }
        return date;
    }

    /**
     * Runs one file: rows are read first, then applied and created, the rejected rows written, and
     * the file moved to processed.
     */
    private Consumer<PodEventFile> processingPodEventFile() {
        return podEventFile -> {
            List<Map<String, Object>> podEventsEntries = podEventFile.toPodEvents();
            try {
                // A file with no rows is not moved and stays in the folder.
                if (!podEventsEntries.isEmpty()) {
                    persistPodEvents(podEventFile, podEventsEntries);
                    saveRejectedEvents(podEventFile);
                    podEventFile.moveToProcessed();
                }
            } catch (Exception e) {
                String message = String.format("%n Fichier PoD_Event %s problème %s", podEventFile.getFileName(), e.getMessage());
                registerError(podEventFile, message);
                log.error(e.getMessage(), e);
            }
        };
    }


    /**
     * Rejects a row whose EVENT_ID is missing, blank or already in the table column, adding it to
     * rejectedEvents before throwing; the id must parse as a Long for the lookup.
     */
    private void isDuplicatedPodEventEntries(Map<String, Object> podEventsEntry) {
        Object eventId = podEventsEntry.get("EVENT_ID");
        if (!Objects.isNull(eventId) && !StringUtils.isBlank(eventId.toString())) {
            boolean isDuplicate = customTableService.containsRecordOfTableByColumn(CT_POD_EVENT, CF_PEVENT_ID, Long.valueOf(eventId.toString()));
            if (isDuplicate) {
                log.error("Duplicate EVENT_ID {} found in podEventsEntry {}", eventId, podEventsEntry);
                rejectedEvents.add(podEventsEntry);
                throw new ValidationException("Duplicate EVENT_ID " + eventId + " found");
            }
        } else {
            log.error("field EVENT_ID is empty or null in podEventsEntry {}", podEventsEntry);
            rejectedEvents.add(podEventsEntry);
            throw new ValidationException("field EVENT_ID is empty or null");
        }
    }


    /**
     * Writes the rows set aside for this file, adds their count to the error counter and empties
     * the set so the next file starts with none.
     */
    private void saveRejectedEvents(PodEventFile podEventFile) {
        podEventFile.saveRejectedEvents(rejectedEvents);
        jobExecutionResult.addNbItemsProcessedWithError(rejectedEvents.size());
        rejectedEvents.clear();
    }

}
