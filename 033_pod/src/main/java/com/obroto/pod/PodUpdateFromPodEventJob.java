/*
 * Applies stored POD events to electricity points of delivery. execute reads the ct_pod_event rows
 * still in status Crée, oldest event date first. For each one it finds the POD whose code equals
 * the event's external id. It copies the event's non-null columns onto the POD's attributes and
 * custom fields, then saves the POD. A successful save sets the row to A traiter. A missing POD,
 * an event dated before a versioned field's latest version, or a save returning null sets it to En
 * rejet with an error code and message. The templates, the run result and the podEventRejected
 * flag are shared fields; execute reads the flag right after updateCFValue sets it.
 */
package com.obroto.pod;

import java.math.BigInteger;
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

import javax.ejb.Stateless;

import org.apache.commons.collections4.CollectionUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.PointOfDeliveryElecService;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;
import org.cyberix.service.crm.impl.CustomFieldTemplateService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.job.Job;
import org.primefaces.model.SortOrder;

@Stateless
public class PodUpdateFromPodEventJob extends Job {
    private static final String CT_POD_EVENT_TABLE = "ct_pod_event";
    private static final String CF_PEVENT_EXT_ID_FIELD = "cf_pevent_ext_id";
    private static final String CF_PEVENT_STATUT_CORE_FIELD = "cf_pevent_statut_core";
    /**
     * The services are looked up by name when the job instance is built rather than injected.
     */
    private final PointOfDeliveryElecService pointOfDeliveryElecService = (PointOfDeliveryElecService) EjbUtils.getServiceInterface("PointOfDeliveryElecService");
    private final CustomTableService customTableService = (CustomTableService) EjbUtils.getServiceInterface("CustomTableService");
    private final CustomFieldTemplateService customFieldTemplateService = (CustomFieldTemplateService) EjbUtils.getServiceInterface("CustomFieldTemplateService");
    private final CustomFieldInstanceService customFieldInstanceService = (CustomFieldInstanceService) EjbUtils.getServiceInterface("CustomFieldInstanceService");
    /**
     * Custom field templates of PointOfDeliveryElec keyed by code, reloaded on each run; their
     * codes decide which event columns are copied into custom fields.
     */
    private Map<String, CustomFieldTemplate> pointOfDeliveryElecCustomFieldTemplate;
    private JobExecutionResultImpl jobExecutionResult;
    /**
     * Set by updateCFValue when a versioned field rejects the event; execute reads it so that such
     * an event is not rejected a second time as POD not found.
     */
    private boolean podEventRejected;

    @Override
    @SuppressWarnings("unchecked")
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException {
        this.jobExecutionResult = jobExecutionResult;
        jobExecutionResult.addReport("****** PodUpdateFromPodEventScript started ******");
        // The order of this list matters: events for one POD are applied oldest first, so later
        // events split versions that earlier ones created.
        List<Map<String, Object>> podEventWithStatusCreate = getPodEventWithStatusCreate();
        pointOfDeliveryElecCustomFieldTemplate = customFieldTemplateService.findByAppliesTo("PointOfDeliveryElec");
        // Each event is paired with its looked-up POD in a single-entry map; singletonMap accepts
        // a null POD, and isPodExist rejects those events inside the filter before dropping them.
        podEventWithStatusCreate.stream().map(podEvent -> Collections.singletonMap(podEvent, getPod(podEvent)))
                .filter(this::isPodExist).forEach(listPointOfDeliveryMap -> {
                    Map<String, Object> podEvent = listPointOfDeliveryMap.keySet().iterator().next();
                    PointOfDeliveryElec pointOfDelivery = listPointOfDeliveryMap.values().iterator().next();
                    // updateCFValue returns false when a custom field rejected the event; the
                    // POD is then not saved and the "En rejet" status is kept.
                    if (updatePodByPodEvent(pointOfDelivery, podEvent)) {
                        // The row id is read from its string form, so any numeric type stored
                        // under "id" works.
                        Long podEventId = Long.valueOf(podEvent.get("id").toString());
                        // The status is set to "A traiter" only when no custom field rejected
                        // the event.
                        customTableService.updateValue(CT_POD_EVENT_TABLE, podEventId, CF_PEVENT_STATUT_CORE_FIELD, "A traiter");
                    } else if (!podEventRejected) {
                        // Reached when no field rejected the event but the POD save returned null;
                        // the event is then rejected with the not-found code.
                        rejectPodEvent(podEvent, "ERR_PODEVENT_001", "POD non trouvé ");
                    }
                });
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }

    /**
     * The && short-circuits, so a POD whose event was rejected by a custom field is never saved.
     */
    private boolean updatePodByPodEvent(PointOfDeliveryElec pointOfDelivery, Map<String, Object> podEvent) {
        return updateCFValue(pointOfDelivery, podEvent) && pointOfDeliveryElecService.update(pointOfDelivery) != null;
    }

    private boolean updateCFValue(PointOfDeliveryElec pointOfDelivery, Map<String, Object> podEvent) {
        // Reset for each event so that a rejection from the previous event does not carry over.
        podEventRejected = false;
        // update pod attributes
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
            // Numeric attributes are parsed from the value's string form; a non-numeric value
            // throws NumberFormatException, which nothing in this class catches.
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
        if (Objects.nonNull(podEvent.get("cf_pevent_gps_qualitye"))) {
            pointOfDelivery.setGpsQuality(podEvent.get("cf_pevent_gps_qualite").toString());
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

        // update pod cfs
        pointOfDeliveryElecCustomFieldTemplate.keySet().stream()
                .filter(cfCode -> Objects.nonNull(podEvent.get(cfCode.replaceFirst("cf_pod_elec", "cf_pevent"))))
                .forEach(cfCode -> {
                    String podEventFieldName = cfCode.replaceFirst("cf_pod_elec", "cf_pevent");
                    // BigInteger values are narrowed to long so that equals against the value
                    // already stored on the POD can match.
                    Object podNewValue = (BigInteger.class.equals(podEvent.get(podEventFieldName).getClass())) ? ((BigInteger) podEvent.get(podEventFieldName)).longValue() : podEvent.get(podEventFieldName);
                    // Empty strings are treated like missing values and change nothing.
                    if (Objects.nonNull(podNewValue) && !"".equals(podNewValue)) {
                        if (pointOfDeliveryElecCustomFieldTemplate.get(cfCode).isVersionable()) {
                            CustomFieldValue customFieldValue = getLastCfValue(pointOfDelivery, cfCode);
                            if (Objects.nonNull(customFieldValue)) {
                                Object podCFValue = customFieldValue.getValue();
                                if (!podNewValue.equals(podCFValue)) {
                                    // The event date decides the outcome. An event dated before
                                    // the latest version's start is rejected, and one on the same
                                    // date overwrites that version's value. A later event splits
                                    // the version: if it starts on day D and the event is on D+10,
                                    // the old version now ends on D+9 with priority 0. A new
                                    // version then runs from D+10 to the far-future end with
                                    // priority 1.
                                    int dateComp = DateUtils.compare((Date) podEvent.get("cf_pevent_event_date"), customFieldValue.getPeriod().getFrom());
                                    if (dateComp == -1) {
                                        log.error("ERR_INTEGRATION");
                                        jobExecutionResult.registerError("ERR_INTEGRATION : event date is before the last version from date");
                                        rejectPodEvent(podEvent, "ERR_INTEGRATION", "event date is before the last version from date ");
                                        // Other fields are still processed after a rejection; the
                                        // flag only makes the method return false so the POD is
                                        // not saved.
                                        podEventRejected = true;

                                    } else if (dateComp == 0)
                                        customFieldValue.setValue(podNewValue);
                                    else {
                                        customFieldValue.setPeriod(new DatePeriod(customFieldValue.getPeriod().getFrom(), addDaysOfMonth(-1, (Date) podEvent.get("cf_pevent_event_date"))));
                                        customFieldValue.setPriority(0);
                                        customFieldInstanceService.setCFValue(pointOfDelivery, cfCode, podNewValue, (Date) podEvent.get("cf_pevent_event_date"), getEndDatePeriode(), 1);
                                    }
                                }
                            } else {
                                // With no earlier version, the first one starts on the event date
                                // and stays open to the far-future end.
                                customFieldInstanceService.setCFValue(pointOfDelivery, cfCode, podNewValue, (Date) podEvent.get("cf_pevent_event_date"), getEndDatePeriode(), 1);
                            }
                        } else {
                            // Non-versionable fields hold a single value, which is replaced
                            // outright.
                            customFieldInstanceService.setCFValue(pointOfDelivery, cfCode, podNewValue);
                        }
                    }
                });
        return !podEventRejected;
    }

    /**
     * The map always has one entry, built in execute; a null POD marks the event rejected before
     * it is filtered out.
     */
    private boolean isPodExist(Map<Map<String, Object>, PointOfDeliveryElec> podEventAndPodTuple) {
        if (podEventAndPodTuple.values().iterator().hasNext() && podEventAndPodTuple.values().iterator().next() != null) {
            return true;
        } else {
            rejectPodEvent(podEventAndPodTuple.keySet().stream().findFirst().get(), "ERR_PODEVENT_001", "POD non trouvé ");
            return false;
        }
    }

    /**
     * Sets the row to En rejet and stores the code and message, then reports both. The id is
     * appended to the message, so "POD non trouvé " with id 42 is reported as "POD non trouvé 42".
     */
    private void rejectPodEvent(Map<String, Object> podEvent, String codeErreur, String messageErreur) {
        Long podEventId = Long.valueOf(podEvent.get("id").toString());
        customTableService.updateValue(CT_POD_EVENT_TABLE, podEventId, CF_PEVENT_STATUT_CORE_FIELD, "En rejet");
        customTableService.updateValue(CT_POD_EVENT_TABLE, podEventId, "cf_pevent_err_code", codeErreur);
        customTableService.updateValue(CT_POD_EVENT_TABLE, podEventId, "cf_pevent_err_message", messageErreur);
        log.error(codeErreur);
        jobExecutionResult.registerError(codeErreur);
        log.error(messageErreur + "{}", podEventId);
        jobExecutionResult.registerError(messageErreur + podEventId);
    }

    private PointOfDeliveryElec getPod(Map<String, Object> podEvent) {
        // The event's cf_pevent_ext_id is used as the POD code; findByCode's result decides
        // whether the event goes on or is rejected.
        return pointOfDeliveryElecService.findByCode((String) podEvent.get(CF_PEVENT_EXT_ID_FIELD));
    }

    private List<Map<String, Object>> getPodEventWithStatusCreate() {
        Map<String, Object> filter = new HashMap<>();
        filter.put(CF_PEVENT_STATUT_CORE_FIELD, "Crée");
        // Only Crée rows are selected, sorted by event date then by id, so two events on the same
        // date are applied in id order.
        PaginationConfiguration paginationConfiguration = new PaginationConfiguration(null, null, filter, null, null,
                "cf_pevent_event_date", SortOrder.ASCENDING, "cf_pevent_id", SortOrder.ASCENDING);
        return customTableService.list(CT_POD_EVENT_TABLE, paginationConfiguration);
    }

    /**
     * Returns the version with the greatest period in DatePeriod's natural order, or null when the
     * POD has no value for that code; orElseThrow cannot fire because the list was checked to be
     * non-empty.
     */
    private CustomFieldValue getLastCfValue(PointOfDeliveryElec entity, String codeCfValue) {
        CustomFieldValue cfValue = null;
        CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();
        List<CustomFieldValue> values = customFieldValues.getValuesByCode().get(codeCfValue);
        if (CollectionUtils.isNotEmpty(values)) {
            cfValue = values.stream().max(Comparator.comparing(CustomFieldValue::getPeriod)).orElseThrow(NoSuchElementException::new);

        }
        return cfValue;
    }

    /*
    ajout d'un nombre de jour à une date
     */
    private Date addDaysOfMonth(int nbJours, Date date) {
        // Adding to DAY_OF_YEAR rolls over month and year ends, so -1 on the first day of a month
        // gives the last day of the previous month.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, nbJours);
        return calendar.getTime();
    }

    /*
    retourner la date maximale
     */
    public static Date getEndDatePeriode() {
        // Used as the open end of every new custom field version; each call parses a fresh Date.
        return stringToDate("9999-12-31 00:00:00", "yyyy-MM-dd hh:mm:ss");

    }

    /*
    convertir une chaine de caractère à une date
     */
    public static Date stringToDate(String date, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        // Parsing with a ParsePosition returns null instead of throwing when the text does not
        // match the format; the default time zone applies.
        return simpleDateFormat.parse(date, new ParsePosition(0));
    }

}
