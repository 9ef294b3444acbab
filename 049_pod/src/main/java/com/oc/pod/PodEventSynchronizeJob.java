/*
 * Imports CSV point-of-delivery event files from an "in" folder under the provider's root
 * directory into the pod event custom table, then copies each event onto the matching order
 * offers, subscriptions, points of delivery, home info and billing accounts. execute walks the
 * files and uses PodEventFile to move each one to ongoing, rejected or processed. It rejects files
 * whose event ids repeat or already exist, and otherwise calls persistPodEvents. That method
 * writes the rows, then runs updateOrderOffer, updatePointOfDelivery and handleModificationRequest
 * in that order on the converted records. The run's result and the instance's following job are
 * kept in fields, and the following job is detached at the start and reattached only when a file
 * is persisted.
 */
package com.oc.pod;

import com.oc.utils.OcJobHelper;

import jakarta.ejb.Stateless;
import jakarta.inject.Inject;
import jakarta.transaction.Transactional;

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
import java.util.stream.Stream;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.ValidationException;
import org.cyberix.api.cpq.CommercialOrderApi;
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
import org.cyberix.model.billing.SubscriptionTerminationReason;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.cpq.commercial.CommercialOrder;
import org.cyberix.model.cpq.commercial.CommercialOrderEnum;
import org.cyberix.model.cpq.commercial.OfferLineTypeEnum;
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
import org.cyberix.service.crm.impl.SubscriptionTerminationReasonService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.job.Job;

@Stateless
/**
 * Job responsible for synchronize CSV pod event files.
 *
 * @see org.cyberix.service.job.Job
 */
public class PodEventSynchronizeJob extends Job {
    
    /**
     * Code of the custom table that gets one row per event; isPodEventEntriesDuplicated also
     * searches it for event ids already loaded.
     */
    public static final String CT_POD_EVENT = "ct_pod_event";
    /**
     * Column that holds the event id: toPodEventCustomEntityInstance moves the EVENT_ID value
     * here, and its value is copied onto order offers as their pod event reference.
     */
    public static final String CF_PEVENT_ID = "cf_pevent_id";
    /**
     * Fallback pattern that getEventDateParsed tries when the yyyy-MM-dd pattern gives no date.
     */
    private static final String FRENCH_FORMAT_PATTERN = "dd/MM/yyyy";
    public static final String TERMINATION_CODE = "TERM_REASON_1";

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
    @Inject
    private CommercialOrderApi commercialOrderApi;
    @Inject
    private SubscriptionTerminationReasonService subscriptionTerminationReasonService;

    /**
     * Run state that execute overwrites on each call and that persistPodEvents reads later, so
     * both must see the same call's values.
     */
    private JobExecutionResultImpl jobExecutionResult;
    private JobInstance followingJob;

    @Override
    protected JobExecutionResultImpl execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException {

        this.jobExecutionResult = jobExecutionResult;
        // The following job is taken off the instance here; it stays off unless persistPodEvents
        // puts it back after at least one file has been written.
        followingJob = jobInstance.getFollowingJob();
        jobInstance.setFollowingJob(null);

        // Each file counts as one item, whether it is processed correctly or with an error.
        long incr = 1L;
        // A blank folder path skips all file handling, and the result is returned as received.
        String rootPodEventFolderPath = OcJobHelper.retrieveFolderPathOrCreateIt(appProvider, paramBeanFactory.getChrootDir());
        if (StringUtils.isNotBlank(rootPodEventFolderPath)) {
            Path inDir = Paths.get(rootPodEventFolderPath).resolve(Path.of("in"));

            // Files.walk also descends into subfolders of "in", and try-with-resources closes the
            // stream; an IOException while walking registers one error, and files already handled
            // keep the state they reached.
            try(Stream<Path> paths = Files.walk(inDir)) {
                // Only regular files are taken, without following symbolic links, and only when
                // the name starts with C15, C12 or ADIF; validateFile moves each one to ongoing
                // and drops, after rejecting it, any that fail the format check.
                paths.filter(path -> Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS) && isTakesTheFile(path))
                    .map(csvFilePath -> new PodEventFile(jobExecutionResult, csvFilePath))
                    .filter(podEventFile -> validateFile(jobExecutionResult, incr, podEventFile))
                    .forEach(podEventFile -> {
                    List<Map<String, Object>> podEventsEntries = podEventFile.toPodEvents();
                    try {
                        // An empty entry list leaves the file uncounted and not moved by this
                        // loop; duplicates are signalled by the exception caught below, never by a
                        // false return.
                        if (!podEventsEntries.isEmpty() && !isPodEventEntriesDuplicated(podEventsEntries)) {
                            persistPodEvents(podEventFile, podEventsEntries);
                            podEventFile.moveToProcessed();
                            jobExecutionResult.addNbItemsCorrectlyProcessed(incr);
                        }
                    } catch (NoSuchFieldException e) {
                        String message = String.format("%n Fichier PoD_Event %s avec Event_ID en doublon", podEventFile.getFileName());
                        registerError(jobExecutionResult, incr, podEventFile, message);
                    } catch (Exception e){
                        String message = String.format("%n Fichier PoD_Event %s problème %s", podEventFile.getFileName(), e.getMessage());
                        registerError(jobExecutionResult, incr, podEventFile, message);
                        log.error(e.getMessage(), e);
                    }
                });
            } catch (IOException e) {
                jobExecutionResult.registerError("there was a problem during files reading " + e.getMessage());
                log.error("there was a problem during files reading", e);
            }
        }
        return jobExecutionResult;
    }

    /**
     * The file is moved to ongoing before validation, so an invalid file goes from ongoing to
     * rejected; only valid files continue down the stream.
     */
    private boolean validateFile(JobExecutionResultImpl jobExecutionResult, long incr, PodEventFile podEventFile) {
        podEventFile.moveToOngoing();
        boolean validPodFile = podEventFile.isValidPodFile();
        if (!validPodFile){
            podEventFile.moveToRejected();
            jobExecutionResult.addReport("\n the pod event file(s) is not in valid format, it will be moved to rejected directory");
            log.warn("the pod event file(s) is not in valid format, it will be moved to rejected directory");
            jobExecutionResult.addNbItemsProcessedWithError(incr);
        }
        return validPodFile;
    }

    /**
     * Chooses the flow type from the file name prefix. isTakesTheFile admits only the C15, C12 and
     * ADIF prefixes, so the fallback covers ADIF names; for example, "C12_x.csv" gives "C12" and
     * "ADIF_x.csv" gives "ADIF".
     */
    private String getTypeFileLoad(PodEventFile podEventFile){
        String fileName = podEventFile.getFileName();

        if(fileName.startsWith("C12")) {
            return "C12";
        }

        if(fileName.startsWith("C15")){
            return "C15";
        }

        return "ADIF";
    }

    /**
     * The prefix check is case-sensitive, so a name starting with "c15" is ignored and left in
     * place.
     */
    private boolean isTakesTheFile(Path path) {
        String fileName = path.getFileName().toString();
        return fileName.startsWith("C15") || fileName.startsWith("C12") || fileName.startsWith("ADIF");
    }

    /**
     * Either returns false or throws NoSuchFieldException. The exception is thrown when EVENT_ID
     * values repeat inside the file or when any non-null id already exists in the event table.
     */
    private boolean isPodEventEntriesDuplicated(List<Map<String, Object>> podEventsEntries) throws NoSuchFieldException {
        Set<Object> eventIds = new HashSet<>();
        podEventsEntries.forEach(entries -> eventIds.add(entries.get("EVENT_ID")));

        // Example: three entries with ids 10, 10 and 11 give a set of two, and 2 ≠ 3 throws. Two
        // entries without EVENT_ID also count as a repeat, because the set keeps a single null. A
        // non-numeric id makes Long.valueOf throw NumberFormatException instead.
        boolean condition = podEventsEntries.size() != eventIds.size() ||
                eventIds.stream()
                        .anyMatch(eventId -> Objects.nonNull(eventId) &&
                                customTableService.containsRecordOfTableByColumn(CT_POD_EVENT, CF_PEVENT_ID , Long.valueOf(eventId.toString())));
        if(condition) throw new NoSuchFieldException();
        return false;
    }

    private void persistPodEvents(PodEventFile podEventFile, List<Map<String, Object>> podEventsEntries) {

        String typeFile = getTypeFileLoad(podEventFile);
        // C12 files start in status "Attente_PS", and C15 and ADIF files start in "Crée".
        String statut = typeFile.equals("C12")?"Attente_PS":"Crée";

        CustomTableDataDto customTableDataDto = new CustomTableDataDto();
        // Rows are created, not overwritten; duplicate ids have already been rejected by
        // isPodEventEntriesDuplicated before this point.
        customTableDataDto.setOverwrite(false);
        customTableDataDto.setCustomTableCode(CT_POD_EVENT);
        // The converted records, keyed by column codes such as cf_pevent_ext_id, are what the
        // three update steps below read, not the raw CSV maps.
        customTableDataDto.setValues(podEventsEntries.stream().map(stringMap -> toPodEventCustomEntityInstance(typeFile, statut, stringMap)).toList());
        customTableApi.create(customTableDataDto);
        updateOrderOffer(customTableDataDto.getValues());
        updatePointOfDelivery(customTableDataDto.getValues());
        handleModificationRequest(customTableDataDto.getValues());

        // Puts back the following job that execute detached, so one successfully persisted file is
        // enough for the instance to keep it.
        jobExecutionResult.getJobInstance().setFollowingJob(followingJob);
    }

    /**
     * Turns one CSV entry into a row. Each header is lower-cased behind the cf_pevent_ prefix, and
     * status, flow type and load dates are added.
     */
    private CustomTableRecordDto toPodEventCustomEntityInstance(String typeFile, String statut, Map<String, Object> stringMap){

        final String PREFIX_CF = "cf_pevent_";
        CustomTableRecordDto customTableRecordDto = new CustomTableRecordDto();
        customTableRecordDto.setTableName(CT_POD_EVENT);
        customTableRecordDto.setValues(new LinkedHashMap<>());
        var loadingDateTime = new Date();
        var values = customTableRecordDto.getValues();
        stringMap.keySet().forEach(key -> {
            // Example: header "CODE_INSEE" becomes "cf_pevent_code_insee", while
            // "ID_STRUCTURE_HOROSAISONNIERE" is shortened to "cf_pevent_id_struct_horos".
            values.put((PREFIX_CF + (key.equalsIgnoreCase("ID_STRUCTURE_HOROSAISONNIERE") ?
                    "id_struct_horos" : key)).toLowerCase(), stringMap.get(key));
            // These fixed columns are written inside the loop with the same values each time, so
            // an entry map with no keys gets none of them.
            values.put(PREFIX_CF + "statut_core", statut);
            values.put(PREFIX_CF + "type_flux_core", typeFile);
            values.put(PREFIX_CF + "ps_load_date", loadingDateTime);
            values.put("cf_prod_event_load_date", loadingDateTime);
        });
        // Moves the EVENT_ID value to CF_PEVENT_ID; if the entry had no EVENT_ID header, the
        // column is set to null.
        values.put(PREFIX_CF + "id", values.remove("cf_pevent_event_id"));
        return customTableRecordDto;
    }

    /**
     * Reports this job under the mediation category.
     */
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }

    /**
     * For each record with a non-blank external id, copies the INSEE code, client category,
     * supplier calendar and subscribed power onto the matching point of delivery. If a CAR value
     * is present, it is also written to the latest home info of that point.
     */
    private void updatePointOfDelivery(List<CustomTableRecordDto> ctRecordsDto){
        for (CustomTableRecordDto ctRecordDto : ctRecordsDto) {
            final String key = "cf_pevent_ext_id";
            // A record without cf_pevent_ext_id throws NullPointerException here, outside the try
            // block, and the file is rejected by execute.
            String extId = ctRecordDto.getValues().get(key).toString();
            if (!extId.isBlank()) {
                final Object codeInsee = ctRecordDto.getValues().get("cf_pevent_code_insee");
                final Object catClient = ctRecordDto.getValues().get("cf_pevent_cat_client");
                final Object calFour = ctRecordDto.getValues().get("cf_pevent_cal_four");
                final Object ps = ctRecordDto.getValues().get("cf_pevent_puiss_souscrite");
                final Object adjustedCar = ctRecordDto.getValues().get("cf_pevent_car");

                try {
                    PointOfDelivery pointOfDelivery = pointOfDeliveryService.findPointOfDeliveryByPodEvent(extId);
                    // A record whose point of delivery is not found is skipped without error.
                    if (pointOfDelivery != null) {
                        log.info("update pointOfDelivery {}, with ve_pod_code_insee {}, ve_pod_cat_client {}, ve_pod_cal_four {}, ve_pod_puiss_souscrite {}", pointOfDelivery.getId(), codeInsee, catClient, calFour, ps);

                        pointOfDelivery.setCfValue("ve_pod_code_insee", codeInsee);
                        pointOfDelivery.setCfValue("ve_pod_cat_client", catClient);
                        pointOfDelivery.setCfValue("ve_pod_cal_four", calFour);
                        pointOfDelivery.setCfValue("ve_pod_puiss_souscrite", ps);

                        pointOfDeliveryService.update(pointOfDelivery);
                        // The CAR value is cast to String before conversion to a map, so a value
                        // of another type fails and rejects the file.
                        if (adjustedCar != null) {
                            Optional<HomeInfo> lastByPod = homeInfoService.findLastByPod(pointOfDelivery.getId());
                            lastByPod.ifPresent(
                                    h -> {
                                        Map<String, Integer> carMap = OcJobHelper.convertStringToMap((String) adjustedCar);
                                        h.setCarUpdated(carMap);
                                        log.info("update HomeInfo {} with car {}", h.getId(), carMap);
                                        homeInfoService.update(h);
                                    }
                            );
                        }
                    }
                } catch (Exception e) {
                    log.error("Error while updating point of delivery with external id {} Message : {}", extId, e.getMessage());
                    log.error(e.getMessage(), e);
                    // The exception is rethrown after logging, so a failure on one record ends
                    // this method and rejects the whole file.
                    throw e;
                }
            }
        }
    }

    /**
     * Finds the order offer for each record's external id and event date. If its order is
     * VALIDATED, the requested FTA, tariff option and profile go to the subscription. Otherwise
     * they go to the offer, together with the case number, activation date, payment date, delivery
     * date and the start dates of its custom fields.
     */
    private void updateOrderOffer(List<CustomTableRecordDto> ctRecordsDto){
        for (CustomTableRecordDto ctRecordDto : ctRecordsDto) {
            final String key = "cf_pevent_ext_id";
            String extId = ctRecordDto.getValues().get(key).toString();
            if (!extId.isBlank()) {
                // Single timestamp used as the version date of every custom field value written
                // for this record.
                Date currentDate = new Date();
                final Object eventDate = ctRecordDto.getValues().get("cf_pevent_event_date");

                try {
                    // The lookup date is parsed as yyyy-MM-dd or dd/MM/yyyy, as getEventDateParsed
                    // does below.
                    OrderOffer orderOffer = pointOfDeliveryService.findOrderOfferByPodEvent(extId, getEventDateParsed(eventDate));
                    // If the lookup gives no offer, this call throws NullPointerException, which
                    // is logged and rethrown below and rejects the file.
                    orderOffer.setCfValue("ve_orderoffer_podevent", ctRecordDto.getValues().get(CF_PEVENT_ID));
                    final Object segmentPrm = ctRecordDto.getValues().get("cf_pevent_segment_prm");
                    final Object profile = ctRecordDto.getValues().get("cf_pevent_profil");
                    final Object fta = ctRecordDto.getValues().get("cf_pevent_fta");
                    final Object caseNumber = ctRecordDto.getValues().get("cf_pevent_id_affaire");
                    CommercialOrder order = commercialOrderService.findById(orderOffer.getOrder().getId());
                    if (CommercialOrderEnum.VALIDATED.name().equals(order.getStatus())) {
                        Subscription subscription = (Subscription) subscriptionService.findById(orderOffer.getSubscription().getId(),
                                true);
                        OcJobHelper.createOrUpdateCfValue(subscription, "ve_sub_requested_fta", fta, currentDate);
                        OcJobHelper.createOrUpdateCfValue(subscription, "ve_sub_option_tarifaire", segmentPrm, currentDate);
                        OcJobHelper.createOrUpdateCfValue(subscription, "ve_sub_profil", profile, currentDate);
                        // The result of updateNoCheck is set back on the offer, so the offer
                        // update below refers to the saved subscription.
                        subscription = (Subscription) subscriptionService.updateNoCheck(subscription);
                        orderOffer.setSubscription(subscription);
                    } else {
                        log.info("update orderOffer {} with caseNumber {} and fta {}, option_tarifaire {}, profil {}, activation_date {}", orderOffer.getId(), caseNumber, fta, segmentPrm, profile, eventDate);
                        OcJobHelper.createOrUpdateCfValue(orderOffer, "ve_orderoffer_requested_fta", fta, currentDate);
                        OcJobHelper.createOrUpdateCfValue(orderOffer, "ve_orderoffer_option_tarifaire", segmentPrm,
                                currentDate);
                        OcJobHelper.createOrUpdateCfValue(orderOffer, "ve_orderoffer_profil", profile, currentDate);
                        OcJobHelper.createOrUpdateCfValue(orderOffer, "ve_orderoffer_podevent_case_number", caseNumber, currentDate);
                        // Parsed again with the same two patterns as the lookup; null when neither
                        // matches, in which case the payment date is left alone and the delivery
                        // date and field start dates are set to null.
                        Date eventDateParsed = getEventDateParsed(eventDate);
                        OcJobHelper.createOrUpdateCfValue(orderOffer, "ve_orderoffer_customer_requested_activation_date",
                                eventDateParsed, currentDate);
                        updateInitPaymentDate(orderOffer, eventDateParsed);
                        orderOffer.setDeliveryDate(eventDateParsed);
                        updateCFsStartDate(orderOffer, eventDateParsed);
                    }
                    orderOfferService.update(orderOffer);
                } catch (Exception e) {
                    log.error("Error while updating order offer with external id {} and event date {}. Message : {}", extId, eventDate, e.getMessage());
                    throw e;
                }
            }
        }
    }

    /**
     * Tries yyyy-MM-dd first, then dd/MM/yyyy; a value such as "15/03/…" only matches the second
     * pattern. Returns null when neither pattern matches, and a null argument throws on toString.
     */
    private Date getEventDateParsed(Object eventDate) {
        Date date = DateUtils.parseDateWithPattern(eventDate.toString(), "yyyy-MM-dd");
        if (date == null) {
            date = DateUtils.parseDateWithPattern(eventDate.toString(), FRENCH_FORMAT_PATTERN);
        }
        return date;
    }

    /**
     * Finds the newest order offer whose first stored case-number value equals caseNumber, whose
     * line type is among lineTypes, and whose order is FINALIZED with a description containing
     * "ATTENTE RETOUR FOURNISSEUR" in any case. Returns null when none matches, and wraps any
     * failure in BusinessException.
     */
    public OrderOffer findOrderOfferByCaseNumberAndLineType(String caseNumber, List<String> lineTypes) {

        try {
            String rQuery =
                    "SELECT oo.* " +
                            "FROM cpq_order_offer oo " +
                            "LEFT JOIN cpq_commercial_order ord ON ord.id = oo.order_id " +
                            "WHERE jsonb_extract_path_text(oo.cf_values, 've_orderoffer_podevent_case_number', '0', 'string') = :caseNumber " +
                            "AND oo.order_line_type IN (:lineTypes) " +
                            "AND ord.status = 'FINALIZED' " +
                            "AND ord.description ILIKE '%ATTENTE RETOUR FOURNISSEUR%' " +
                            "ORDER BY oo.created DESC";
            List<OrderOffer> list = orderOfferService.getEntityManager()
                    .createNativeQuery(rQuery, OrderOffer.class)
                    .setParameter("caseNumber", caseNumber)
                    .setParameter("lineTypes", lineTypes)
                    .getResultList();
            if(list == null || list.isEmpty()) {
                log.warn("No matching order offer found for caseNumber {} and lineTypes {}", caseNumber, lineTypes);
                return null;
            }
            // The query sorts by creation date descending, so element 0 is the most recent match.
            if(list.size() > 1) {
                log.warn("Multiple order offers found for caseNumber {}. Returning the most recent one.", caseNumber);
            }
            return list.get(0);
        } catch (Exception e) {
            log.error("Error while retrieving order offer for caseNumber {} and lineTypes {}. Message: {}", caseNumber, lineTypes, e.getMessage());
            throw new BusinessException("Failed to retrieve matching order offer", e);
        }
    }

    /**
     * Returns the newest subscription linked through an access whose user id equals podID, logging
     * a warning when several match.
     */
    public Subscription findSubscriptionByPODId(String podID) {
        try {
            String query = "SELECT bs.* FROM billing_subscription bs " +
                    "JOIN medina_access ma ON bs.id = ma.subscription_id " +
                    "WHERE ma.acces_user_id = :podID " +
                    "ORDER BY bs.created DESC";

            List<Subscription> subscriptions = subscriptionService.getEntityManager()
                    .createNativeQuery(query, Subscription.class)
                    .setParameter("podID", podID)
                    .getResultList();

            if (subscriptions == null || subscriptions.isEmpty()) {
                // This exception is thrown inside the try block, so the catch below logs it and
                // rethrows it unchanged.
                throw new BusinessException(String.format("No subscription found for podID %s", podID));
            }

            if (subscriptions.size() > 1) {
                log.warn("More than one subscription found for podID {}", podID);
            }

            return subscriptions.get(0);
        } catch (Exception e) {
            log.error("Error while retrieving subscription for podID {}", podID, e);
            throw e;
        }
    }

    /**
     * For each record with a case number, completes a pending AMEND or TERMINATE order. It marks
     * the order and its subscription with "RETOUR FOURNISSEUR OK" and validates the order. A
     * non-String case number or external id fails the cast and rejects the file.
     */
    private void handleModificationRequest(List<CustomTableRecordDto> ctRecordsDto) {
        for (CustomTableRecordDto ctRecordDto : ctRecordsDto) {
            // Get the caseNumber and extId
            String caseNumber = (String) ctRecordDto.getValues().get("cf_pevent_id_affaire");
            String extId      = (String) ctRecordDto.getValues().get("cf_pevent_ext_id");

            if(StringUtils.isBlank(caseNumber)) continue;

            log.info("****handleModificationRequest starting");

            // Try fetching an orderOffer with matching case number and line type
            OrderOffer offer = findOrderOfferByCaseNumberAndLineType(caseNumber, List.of("AMEND", "TERMINATE"));
            if(offer != null) {
                offer = orderOfferService.refreshOrRetrieve(offer);
                offer.setCfValue("ve_orderoffer_podevent", ctRecordDto.getValues().get(CF_PEVENT_ID));
                CommercialOrder order = offer.getOrder();
                order = commercialOrderService.refreshOrRetrieve(order);
                // The new description no longer contains "ATTENTE RETOUR FOURNISSEUR", so a later
                // event with the same case number will not match this order again.
                order.setDescription("RETOUR FOURNISSEUR OK");
                order.setLabel("RETOUR FOURNISSEUR OK");
                commercialOrderService.update(order);
                // The order is saved with its new description and label before validation, and
                // validation uses the id read from the offer.
                commercialOrderApi.validateOrder(offer.getOrder().getId());
                Subscription sub = offer.getSubscription();
                // An offer without a subscription still has its order validated; only the
                // subscription update is skipped.
                if (sub != null) {
                    sub = subscriptionService.refreshOrRetrieve(sub);
                    sub.setDescription("RETOUR FOURNISSEUR OK");
                    subscriptionService.update(sub);
                }

            }
        }
    }

    private OrderOffer createOrderOffer(CommercialOrder commercialOrder, Subscription subscription) {
        try {
            SubscriptionTerminationReason subscriptionTerminationReason = subscriptionTerminationReasonService.findByCodeReason(TERMINATION_CODE);
            OrderOffer orderOffer = new OrderOffer();
            orderOffer.setOrder(commercialOrder);
            orderOffer.setDeliveryDate(commercialOrder.getDeliveryDate());
            orderOffer.setOfferTemplate(subscription.getOffer());
            orderOffer.setUserAccount(subscription.getUserAccount());
            orderOffer.setSubscription(subscription);
            orderOffer.setOrderLineType(OfferLineTypeEnum.TERMINATE);
            orderOffer.setTerminationReason(subscriptionTerminationReason);
            orderOffer.setProducts(new ArrayList<>());
            orderOfferService.create(orderOffer);
            return orderOffer;

        } catch(Exception e) {
            log.error(e.getMessage(), e);
            throw new BusinessException("can not create a new orderOffer: " + (e.getMessage() != null ? e.getMessage() : "Unknown error"));
        }
    }

    /**
     * Rejects the file, adds the message to the report and the log, and counts the file as
     * processed with error.
     */
    private void registerError(JobExecutionResultImpl jobExecutionResult, long incr, PodEventFile podEventFile, String message) {
        podEventFile.moveToRejected();
        jobExecutionResult.addReport(message);
        log.warn(message);
        jobExecutionResult.addNbItemsProcessedWithError(incr);
    }
    @Transactional
    public void updateInitPaymentDate(OrderOffer orderOffer, Date eventDate) {
        UserAccount userAccount = userAccountService.findById(orderOffer.getUserAccount().getId());
        BillingAccount ba = billingAccountService.findById(userAccount.getBillingAccount().getId());
        long paymentDay = Long.parseLong((String) ba.getCfValue("ve_ba_selected_payment_day"));
        Date oldPaymentDate = (Date) ba.getCfValue("ve_ba_init_payment_date");
        log.info("updateInitPaymentDate for orderOffer {} with eventDate {} and oldPaymentDate {}", orderOffer.getId(), eventDate, oldPaymentDate);
        // When the event is on or after the old payment date, or no event date was parsed, the
        // account is not changed.
        if (eventDate != null && eventDate.before(oldPaymentDate)) {
            Calendar paymentCal = Calendar.getInstance();
            paymentCal.setTime(eventDate);
            // Example: an event on the 5th with payment day 10 gives the 10th, which is after the
            // event, so the date moves back to the 10th of the previous month. An event on the
            // 20th keeps the 10th of the same month. Because the time of day is carried over, an
            // event on the 10th itself is kept.
            paymentCal.set(Calendar.DAY_OF_MONTH, ((int) paymentDay));
            if (paymentCal.getTime().after(eventDate)) {
                paymentCal.add(Calendar.MONTH, (-1));
            }
            ba.setCfValue("ve_ba_init_payment_date", paymentCal.getTime());
            billingAccountService.updateNoCheck(ba);
        }
    }

    /**
     * For each custom field code that has at least one value with a period, sets the start of that
     * value's period to eventDate and stores the value again. Any exception is turned into a
     * ValidationException that carries the same message.
     */
    private void updateCFsStartDate(OrderOffer orderOffer, Date eventDate) {
        try {
            Set<String> orderOfferCFkeysList = Optional.ofNullable(orderOffer.getCfValues()).map(CustomFieldValues::getValuesByCode)
                    .map(Map::keySet).orElse(Collections.emptySet());

            for(String key : orderOfferCFkeysList) {
                Map<String, List<CustomFieldValue>> map = Optional.ofNullable(orderOffer.getCfValues()).map(CustomFieldValues::getValuesByCode)
                        .orElse(Collections.emptyMap());
                if (map.get(key) == null || map.get(key).isEmpty()) {
                    continue;
                }
                // Only the first value of each code is changed; any later values keep their
                // periods.
                org.cyberix.model.crm.custom.CustomFieldValue ooCfValue = map.get(key).get(0);
                if (ooCfValue == null || ooCfValue.getPeriod() == null) {
                    continue;
                }
                DatePeriod period = ooCfValue.getPeriod();
                period.setFrom(eventDate);
                // The period object was changed in place just above, and it is passed back with
                // priority -1 and the unchanged value.
                orderOffer.setCfValue(key, ooCfValue.getPeriod(), -1, ooCfValue.getValue());
            }

        } catch(Exception e) {
            throw new ValidationException(e.getMessage());
        }
    }
}
