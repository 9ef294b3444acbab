/*
 * Runs as a mediation job that reads POD event rows in status CREE from the ct_pod_event custom
 * table, oldest event date first, and applies each to the electricity point of delivery whose code
 * matches the event's external id. Events with no matching POD are marked EN REJET during the
 * lookup and are not counted as items to process. For each remaining pair, updateCFValue copies
 * non-null event columns onto the entity, versions the versionable custom fields by event date,
 * and persists it. The podEventRejected flag and the report buffer carry each outcome back to
 * execute, which marks the event A_TRAITER or EN REJET and fills in the counts.
 */
package com.cytemex.pod;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.ejb.Stateless;

import org.apache.commons.collections4.CollectionUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.PointOfDeliveryElecService;
import org.cyberix.service.PointOfDeliveryService;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;
import org.cyberix.service.crm.impl.CustomFieldTemplateService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.job.Job;
import org.primefaces.model.SortOrder;

/**
 * Update POD table against the POD Event table
 */
@Stateless
public class PodUpdateFromPodEventJob extends Job {

    /**
     * Custom table holding the POD events; the custom-field codes below name its columns.
     */
    private static final String CT_POD_EVENT_TABLE = "ct_pod_event";
    private static final String CF_PEVENT_EXT_ID_FIELD = "cf_pevent_ext_id";
    private static final String CF_PEVENT_STATUT_CORE_FIELD = "cf_pevent_statut_core";

    /**
     * Services are looked up by name through EjbUtils when the instance is built, not injected.
     */
    private final PointOfDeliveryElecService pointOfDeliveryElecService = (PointOfDeliveryElecService) EjbUtils.getServiceInterface("PointOfDeliveryElecService");
    private final PointOfDeliveryService pointOfDeliveryService = (PointOfDeliveryService) EjbUtils.getServiceInterface(PointOfDeliveryService.class.getSimpleName());
    private final CustomTableService customTableService = (CustomTableService) EjbUtils.getServiceInterface("CustomTableService");
    private final CustomFieldTemplateService customFieldTemplateService = (CustomFieldTemplateService) EjbUtils.getServiceInterface("CustomFieldTemplateService");
    private final CustomFieldInstanceService customFieldInstanceService = (CustomFieldInstanceService) EjbUtils.getServiceInterface("CustomFieldInstanceService");

    /**
     * Custom field templates that apply to PointOfDeliveryElec, keyed by field code; execute
     * reloads them on each run before any event is processed.
     */
    private Map<String, CustomFieldTemplate> pointOfDeliveryElecCustomFieldTemplate;

    /**
     * Kept so that rejectPodEvent and the update lambda can register errors without the result
     * being passed to them.
     */
    private JobExecutionResultImpl jobExecutionResult;

    /**
     * Set back to false before each event and set to true inside the custom-field lambda when an
     * event date is too old; execute reads it after the update returns.
     */
    private boolean podEventRejected;

    /**
     * Gathers the start banner and every rejection message; it is attached to the job result at
     * the end of execute.
     */
    private StringBuilder report = new StringBuilder();

    @Override
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException {
        int nbOK = 0;
        int nbKO = 0;
        this.jobExecutionResult = jobExecutionResult;
        report.append("****** PodUpdateFromPodEventScript started ******");
        // Sorted by event date, then id, so that events for the same POD are applied in time
        // order, which the version checks below depend on.
        List<Map<String, Object>> podEventWithStatusCreate = getPodEventWithStatusCreate();

        pointOfDeliveryElecCustomFieldTemplate = customFieldTemplateService.findByAppliesTo("PointOfDeliveryElec");

        // Each event is paired with its POD in a one-entry map; the filter rejects and drops
        // events whose POD lookup returned null.
        List<Map<Map<String, Object>, PointOfDeliveryElec>> podsToTraite = podEventWithStatusCreate.stream()
                .map(podEvent -> Collections.singletonMap(podEvent, getPod(podEvent)))
                .filter(podEventAndPodTuple -> isPodExist(podEventAndPodTuple))
                .collect(Collectors.toList());

        jobExecutionResult.setNbItemsToProcess(podsToTraite.size());
        for (Map<Map<String, Object>, PointOfDeliveryElec> listPointOfDeliveryMap : podsToTraite) {
            // Each map holds exactly one entry, so the first key and the first value are the event
            // and its POD.
            Map<String, Object> podEvent = listPointOfDeliveryMap.keySet().iterator().next();
            PointOfDeliveryElec pointOfDelivery = listPointOfDeliveryMap.values().iterator().next();
            boolean updateSuccess = updatePodByPodEvent(pointOfDelivery, podEvent);

            // The rejection flag is checked first: the POD has already been persisted by this
            // point, but a rejected event is counted as KO and keeps its EN REJET status.
            if (podEventRejected) {
                nbKO++;
            } else if (updateSuccess) {
                // The id is parsed from its string form so that any numeric type returned by the
                // custom table is accepted.
                Long pevent_id = Long.valueOf(podEvent.get("id").toString()) ;
                customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, CF_PEVENT_STATUT_CORE_FIELD, "A_TRAITER");
                nbOK++;
            } else {
                // Reached when the update service returned null; the event is rejected with the
                // same code used for a missing POD.
                rejectPodEvent(podEvent, "ERR_PODEVENT_001", "POD non trouvé ");
                nbKO++;
            }
        }
        jobExecutionResult.setNbItemsCorrectlyProcessed(nbOK);
        jobExecutionResult.setNbItemsProcessedWithError(nbKO);
        jobExecutionResult.addReport(report.toString());
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }

    /**
     * Resets the flag for this event so that a rejection of an earlier event does not carry over.
     */
    private boolean updatePodByPodEvent(PointOfDeliveryElec pointOfDelivery, Map<String, Object> podEvent) {
        podEventRejected = false;
        return updateCFValue(pointOfDelivery, podEvent);
    }

    private boolean updateCFValue(PointOfDeliveryElec pointOfDelivery, Map<String, Object> podEvent) {
        // Each block below copies one event column onto a fixed POD attribute only when the column
        // is non-null, so absent columns keep the POD's current value. Numeric columns go through
        // toString and valueOf, and a value that cannot be parsed throws NumberFormatException,
        // which is not caught here.
        if (Objects.nonNull(podEvent.get("ct_pevent_borne_fix"))) {
            pointOfDelivery.setBorneFixe((Boolean) podEvent.get("ct_pevent_borne_fix"));
        }

        if (Objects.nonNull(podEvent.get("cf_pevent_calibre_disjoncteur"))) {
            pointOfDelivery.setCalibreDisjoncteur(podEvent.get("cf_pevent_calibre_disjoncteur").toString());
        }

        if (Objects.nonNull(podEvent.get("cf_pevent_etat_contractuel_ixnebex"))) {
            pointOfDelivery.setEtatContractuelIxnebex((String) podEvent.get("cf_pevent_etat_contractuel_ixnebex"));
        }

        if (Objects.nonNull(podEvent.get("cf_pevent_intensite_disjoncteur"))) {
            pointOfDelivery.setIntensiteDisjoncteur(Long.valueOf(podEvent.get("cf_pevent_intensite_disjoncteur").toString()));
        }

        if (Objects.nonNull(podEvent.get("cf_pevent_puiss_raccord"))) {
            pointOfDelivery.setPuissanceRaccordement(Long.valueOf(podEvent.get("cf_pevent_puiss_raccord").toString()));
        }

        if (Objects.nonNull(podEvent.get("cf_pevent_gps_altitudeunite"))) {
            pointOfDelivery.setGpsAltitudeUnite(podEvent.get("cf_pevent_gps_altitudeunite").toString());
        }

        if (Objects.nonNull(podEvent.get("cf_pevent_gps_altitudevaleur"))) {
            pointOfDelivery.setGpsAltitudeValeur(Double.valueOf(podEvent.get("cf_pevent_gps_altitudevaleur").toString()));
        }
        if (Objects.nonNull(podEvent.get("cf_pevent_gps_latitude"))) {
            pointOfDelivery.setGpsLatitude(Double.valueOf(podEvent.get("cf_pevent_gps_latitude").toString()));
        }

        if (Objects.nonNull(podEvent.get("cf_pevent_gps_longitude"))) {
            pointOfDelivery.setGpsLongitude(Double.valueOf(podEvent.get("cf_pevent_gps_longitude").toString()));
        }

        if (Objects.nonNull(podEvent.get("cf_pevent_gps_qualite"))) {
            pointOfDelivery.setGpsQuality(podEvent.get("cf_pevent_gps_qualite").toString());
        }

        // When both quality columns are set, this one is applied last and its value is the one
        // kept.
        if (Objects.nonNull(podEvent.get("cf_pevent_gps_qualitye"))) {
            pointOfDelivery.setGpsQuality(podEvent.get("cf_pevent_gps_qualitye").toString());
        }

        if (Objects.nonNull(podEvent.get("cf_pevent_residence_client"))) {
            pointOfDelivery.setResidenceClient(podEvent.get("cf_pevent_residence_client").toString());
        }

        if (Objects.nonNull(podEvent.get("cf_pevent_domaine_tension"))) {
            pointOfDelivery.setDomaineTension(podEvent.get("cf_pevent_domaine_tension").toString());
        }

        if (Objects.nonNull(podEvent.get("cf_pevent_type_hebergement"))) {
            pointOfDelivery.setTypeHebergement(podEvent.get("cf_pevent_type_hebergement").toString());
        }

        if (Objects.nonNull(podEvent.get("cf_pevent_segment_prm"))) {
            pointOfDelivery.setPrmSegment(podEvent.get("cf_pevent_segment_prm").toString());
        }

        if (Objects.nonNull(podEvent.get("cf_pevent_num_depannage"))) {
            pointOfDelivery.setNumDepannage(podEvent.get("cf_pevent_num_depannage").toString());
        }

        if (Objects.nonNull(podEvent.get("cf_pevent_tension_livraison"))) {
            pointOfDelivery.setTensionLivraison(podEvent.get("cf_pevent_tension_livraison").toString());
        }

        // Alternates between two formats: for code P1 and version 3, a description of "P1_3"
        // becomes "P1 3", and any other description becomes "P1_3".
        String description = pointOfDelivery.getCode() + "_" + pointOfDelivery.getVersion();
        if (description.equals(pointOfDelivery.getDescription())) {
            pointOfDelivery.setDescription(pointOfDelivery.getCode() + " " + pointOfDelivery.getVersion());
        } else {
            pointOfDelivery.setDescription(description);
        }

        Map<String,List<CustomFieldValue>> allCfPOD =  pointOfDelivery.getCfValues().getValuesByCode();

        // Template codes are mapped to event columns by replacing the first "cf_pod_elec" with
        // "cf_pevent", so cf_pod_elec_foo reads cf_pevent_foo; templates with no non-null event
        // column are skipped.
        pointOfDeliveryElecCustomFieldTemplate
                .keySet()
                .stream()
                .filter(cfCode -> Objects.nonNull(podEvent.get(cfCode.replaceFirst("cf_pod_elec", "cf_pevent"))) )
                .forEach(cfCode ->
                {
                    //get the same custom field in pod event table but not the same code because we have added the prefix cf_pevent_
                    String podEventFieldName = cfCode.replaceFirst("cf_pod_elec", "cf_pevent");

                    //cast
                    CustomFieldTypeEnum fieldType = pointOfDeliveryElecCustomFieldTemplate.get(cfCode).getFieldType() ;
                    Object pod_new_value = podEvent.get(podEventFieldName);

                    // Empty strings are treated like absent values and leave the field unchanged.
                    if(Objects.nonNull(pod_new_value)  &&  !"".equals(pod_new_value)){
                    // Casting before the comparison below lets an event value "12" match a stored
                    // LONG 12, so an unchanged value creates no new version.
                    pod_new_value = castField(pod_new_value , fieldType ) ;

                    // Versionable fields keep a list of values with date periods; non-versionable
                    // fields hold a single value.
                    if (pointOfDeliveryElecCustomFieldTemplate.get(cfCode).isVersionable()){

                        CustomFieldValue customFieldValue = getLastCfValue(pointOfDelivery,
                                cfCode);

                        if (Objects.nonNull(customFieldValue )) {
                                //get custumField value from  pod table entity
                                Object podCFValue =  customFieldValue.getValue() ;

                                // Only a changed value is written; an equal value leaves the
                                // periods untouched.
                                if ( ! pod_new_value.equals(podCFValue)  ) {
                                    // The event date is compared with the start of the latest
                                    // existing period; a result of -1 means the event predates it
                                    // and cannot be inserted into the history.
                                    int dateComp = DateUtils.compare((Date)podEvent.get("cf_pevent_event_date"),customFieldValue.getPeriod().getFrom() );
                                    if(dateComp==-1)
                                    {
                                        //reject pod_event
                                        log.error("ERR_INTEGRATION");
                                        // The POD is still updated and persisted after this; only
                                        // the event is rejected and counted as KO.
                                        jobExecutionResult.registerError("ERR_INTEGRATION : event date is before the last version from date");
                                        rejectPodEvent(podEvent, "ERR_INTEGRATION", "event date is before the last version from date ");
                                        podEventRejected = true;
                                    }
                                    else {
                                        // When the event starts on the same date as the latest
                                        // period, that value is overwritten in place instead of a
                                        // new period being opened.
                                        if (dateComp == 0) {
                                            // The latest entry is selected by DatePeriod's own
                                            // ordering, and NoSuchElementException is thrown if
                                            // the list is empty.
                                            allCfPOD.get(cfCode).stream().max(Comparator.comparing(CustomFieldValue::getPeriod)).orElseThrow(NoSuchElementException::new).setValue(pod_new_value);

                                        } else {

                                            // close period
                                            allCfPOD.get(cfCode).stream().max(Comparator.comparing(CustomFieldValue::getPeriod)).orElseThrow(NoSuchElementException::new).setPeriod(new DatePeriod(customFieldValue.getPeriod().getFrom(), addDaysOfMonth(-1, (Date) podEvent.get("cf_pevent_event_date"))));
                                            //update priority
                                            allCfPOD.get(cfCode).stream().max(Comparator.comparing(CustomFieldValue::getPeriod)).orElseThrow(NoSuchElementException::new).setPriority(allCfPOD.get(cfCode).size() - 1);
                                            //add NEW cf value
                                            DatePeriod new_period = new DatePeriod((Date) podEvent.get("cf_pevent_event_date"), getEndDatePeriode());
                                            // The new period runs from the event date to the
                                            // far-future end date, so it stays open until a later
                                            // event closes it.
                                            CustomFieldValue new_cfValue = new CustomFieldValue(new_period, Integer.valueOf(allCfPOD.get(cfCode).size()), pod_new_value);
                                            allCfPOD.get(cfCode).add(new_cfValue);
                                        }
                                    }

                                }

                        } else {
                            //create custumField value from  pod_event table
                            DatePeriod new_period = new DatePeriod((Date) podEvent.get("cf_pevent_event_date"),getEndDatePeriode());
                            // First version of this field for the POD, starting at the event date
                            // with priority 1.
                            CustomFieldValue first_cfValue = new CustomFieldValue(new_period, Integer.valueOf(1),pod_new_value);
                            allCfPOD.put(cfCode, List.of(first_cfValue));

                        }
                    } else {
                        //not versionable
                        if(allCfPOD.get(cfCode) != null && allCfPOD.get(cfCode).size() > 0) {
                            // Overwrites the first stored value; any further entries in the list
                            // are left as they are.
                            allCfPOD.get(cfCode).get(0).setValue(pod_new_value);
                        } else {
                            CustomFieldValue new_cfValue = new CustomFieldValue(pod_new_value);
                            allCfPOD.put(cfCode, List.of(new_cfValue));
                        }
                    }
                    }
                });

        // The edited map is wrapped in a new CustomFieldValues and set back so that the persisted
        // entity carries the changes; success means the update service returned a non-null entity.
        CustomFieldValues customFieldValues = new CustomFieldValues(allCfPOD);
        pointOfDelivery.setCfValues(customFieldValues);
        return  pointOfDeliveryService.update(pointOfDelivery) != null;
    }

    /**
     * Converts the event value to the template's type through its string form; for BOOLEAN,
     * Boolean.valueOf returns true only for "true" in any case, so "1" gives false. Other types
     * are returned unchanged.
     */
    private Object castField(Object field , CustomFieldTypeEnum fieldType){
         if(fieldType == CustomFieldTypeEnum.STRING) return field.toString() ;
         if(fieldType == CustomFieldTypeEnum.LONG)  return Long.valueOf(field.toString()) ;
         if(fieldType == CustomFieldTypeEnum.DOUBLE) return Double.valueOf(field.toString()) ;
         if(fieldType == CustomFieldTypeEnum.BOOLEAN) return  Boolean.valueOf(field.toString()) ;
         return field ;
    }

    private boolean isPodExist(Map<Map<String, Object>, PointOfDeliveryElec> podEventAndPodTuple) {
        // The singleton map always has one value, so in practice this tests whether the POD lookup
        // returned null.
        if (!podEventAndPodTuple.values().iterator().hasNext() || podEventAndPodTuple.values().iterator().next() == null) {
            rejectPodEvent(podEventAndPodTuple.keySet().stream().findFirst().get(), "ERR_PODEVENT_001", "POD non trouvé ");
            return false;
        }
        return true;
    }

    /**
     * Sets the event's status, error code and message in the custom table, then logs the code and
     * message and adds both to the job errors and the report, the message followed by the event
     * id.
     */
    private void rejectPodEvent(Map<String, Object> podEvent, String codeErreur, String messageErreur) {
        Long pevent_id =  Long.valueOf(podEvent.get("id").toString()) ;
        customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, CF_PEVENT_STATUT_CORE_FIELD, "EN REJET");
        customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, "cf_pevent_err_code", codeErreur);
        customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, "cf_pevent_err_message", messageErreur);
        log.error(codeErreur);
        jobExecutionResult.registerError(codeErreur);
        report.append(codeErreur);
        log.error(messageErreur + "{}", pevent_id);
        jobExecutionResult.registerError(messageErreur + pevent_id);
        report.append(messageErreur + pevent_id);
    }

    private PointOfDeliveryElec getPod(Map<String, Object> podEvent) {
        // The event's external id is used as the POD code.
        return (PointOfDeliveryElec) pointOfDeliveryElecService.findByCode((String) podEvent.get(CF_PEVENT_EXT_ID_FIELD));
    }

    private List<Map<String, Object>> getPodEventWithStatusCreate() {
        Map<String, Object> filter = new HashMap<String, Object>();
        // Only events still in status CREE are selected; processed events move to A_TRAITER or EN
        // REJET and are not read again.
        filter.put(CF_PEVENT_STATUT_CORE_FIELD, "CREE");
        PaginationConfiguration paginationConfiguration = new PaginationConfiguration(null, null,
                filter, null, null, new Object[]{"cf_pevent_event_date",
                SortOrder.ASCENDING, "cf_pevent_id", SortOrder.ASCENDING});
        return customTableService.list(CT_POD_EVENT_TABLE, paginationConfiguration);
    }

    /**
     * Returns the custom field value with the latest end (or start) date for the given code, or null if none.
     */
    private CustomFieldValue getLastCfValue(PointOfDeliveryElec entity,String codeCfValue) {
        CustomFieldValue cfValue = null;
        // The null-safe getter lets an entity with no custom values return null here instead of
        // failing.
        CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();
        List<CustomFieldValue> values = customFieldValues.getValuesByCode().get(codeCfValue);

        if (CollectionUtils.isNotEmpty(values)) {
            // Values with no end date are ranked by their start date; a value with a null period
            // comes first.
            cfValue = values.stream().max(Comparator.comparing(customFieldValue -> getEndPeriode(customFieldValue.getPeriod()), Comparator.nullsFirst(Comparator.naturalOrder()))).orElseThrow(NoSuchElementException::new);

        }
        return cfValue;
    }

    /**
     * Uses the end date when there is one, otherwise the start date, and null when the period
     * itself is null.
     */
    private Date getEndPeriode(DatePeriod period) {
        if (period != null && period.getTo() != null) {
            return period.getTo();
        } else {
            return period != null ? period.getFrom() : null;
        }
    }

    private Date addDaysOfMonth(int nbJours, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding to DAY_OF_YEAR rolls over month and year boundaries, so -1 on the first of a
        // month gives the last day of the previous month.
        calendar.add(Calendar.DAY_OF_YEAR, nbJours);
        return calendar.getTime();
    }

    public static Date getEndDatePeriode() {
        // Far-future date used as the end of an open period.
        return stringToDate("9999-12-31 00:00:00", "yyyy-MM-dd hh:mm:ss");
    }

    public static Date stringToDate(String date, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        // The ParsePosition overload returns null instead of throwing when the text does not match
        // the format.
        return simpleDateFormat.parse(date, new ParsePosition(0));
    }
}
