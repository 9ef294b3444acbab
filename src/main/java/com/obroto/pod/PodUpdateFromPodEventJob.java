/*
 * Reads the ct_pod_event rows whose core status is "Crée" and, for each, looks up the electricity
 * point of delivery whose code equals the event's cf_pevent_ext_id. Where a point is found, fixed
 * attributes and then every custom field with a matching event column are copied onto it and it is
 * saved. The event then moves to "A traiter" unless a versioned field rejected it, in which case
 * it stays "En rejet". Events without a point are marked "En rejet" with ERR_PODEVENT_001. The job
 * result, the template map and the rejection flag are instance fields that execute sets before the
 * helpers read them, so a run must start in execute.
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

    private final PointOfDeliveryElecService pointOfDeliveryElecService;

    private final CustomTableService customTableService;

    private final CustomFieldTemplateService customFieldTemplateService;
    
    private final CustomFieldInstanceService customFieldInstanceService;

    /**
     * Custom field templates that apply to PointOfDeliveryElec, keyed by cf code. execute loads
     * them before any event is handled, and their keys drive the generic copy loop in
     * updateCFValue.
     */
    private Map<String, CustomFieldTemplate> pointOfDeliveryElecCustomFieldTemplate;

    /**
     * The current run's result. execute stores it so that rejectPodEvent and updateCFValue can
     * register errors without taking it as a parameter.
     */
    private JobExecutionResultImpl jobExecutionResult;

    /**
     * Set to false before each event and to true when a versioned field is rejected. It is read
     * after the save so that a rejected event is not moved on to "A traiter".
     */
    private boolean podEventRejected;


    /**
     * The services are looked up by name through EjbUtils, so each field is set once when the
     * instance is built.
     */
    public PodUpdateFromPodEventJob() {
        pointOfDeliveryElecService = (PointOfDeliveryElecService) EjbUtils
                .getServiceInterface("PointOfDeliveryElecService");
        customTableService = (CustomTableService) EjbUtils
                .getServiceInterface("CustomTableService");
        customFieldTemplateService = (CustomFieldTemplateService) EjbUtils
                .getServiceInterface("CustomFieldTemplateService");
        customFieldInstanceService = (CustomFieldInstanceService) EjbUtils
                .getServiceInterface("CustomFieldInstanceService");
    }

    @Override
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException {
        this.jobExecutionResult = jobExecutionResult;
        jobExecutionResult.addReport("****** PodUpdateFromPodEventScript started ******");
        // The rows are sorted by event date and then by cf_pevent_id, both ascending. Older events
        // for a point are therefore applied first, and later versions build on them.
        List<Map<String, Object>> podEventWithStatusCreate = getPodEventWithStatusCreate();
        pointOfDeliveryElecCustomFieldTemplate= customFieldTemplateService.findByAppliesTo("PointOfDeliveryElec");
        // Each event is paired with its looked-up point in a one-entry map. isPodExist rejects and
        // drops pairs whose point is null, so forEach only sees events that have a point.
        podEventWithStatusCreate.stream()
                .map(podEvent -> Collections.singletonMap(podEvent, getPod(podEvent)))
                .filter(podEventAndPodTuple -> isPodExist(podEventAndPodTuple))
                .forEach(listPointOfDeliveryMap -> {
                    Map<String, Object> podEvent = listPointOfDeliveryMap.keySet().iterator().next();
                    PointOfDeliveryElec pointOfDelivery = listPointOfDeliveryMap.values().iterator().next();
                    // Reset for every event; otherwise a rejection would carry over to the next
                    // event, because the flag is an instance field.
                    podEventRejected = false;
                    // False only when the save returns null, because updateCFValue always returns
                    // true.
                    if(updatePodByPodEvent(pointOfDelivery, podEvent)){
                        if (!podEventRejected) {
                            // The id is parsed through its string form, for example a BigInteger
                            // 42 becomes "42" and then 42L.
                            Long pevent_id = Long.valueOf(podEvent.get("id").toString());
                            customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, CF_PEVENT_STATUT_CORE_FIELD, "A traiter");
                        }
                    } else {
                        rejectPodEvent(podEvent, "ERR_PODEVENT_001", "POD non trouvé ");
                    }
                });
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }

    private boolean updatePodByPodEvent(PointOfDeliveryElec pointOfDelivery, Map<String, Object> podEvent) {
        return updateCFValue (pointOfDelivery, podEvent)
                && Objects.nonNull(pointOfDeliveryElecService.update(pointOfDelivery));
    }

    /**
     * Only non-null event values overwrite the point, so absent columns leave it unchanged.
     * Numeric columns are parsed from their string form, for example "16" becomes 16L. A
     * non-numeric value throws out of execute, because no step in this class catches it.
     */
    private boolean updateCFValue(PointOfDeliveryElec pointOfDelivery, Map<String, Object> podEvent) {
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
        if (Objects.nonNull(podEvent.get("cf_pevent_id_struct_horos"))) {
            pointOfDelivery.setCfValue("cf_pod_id_struct_horos", podEvent.get("cf_pevent_id_struct_horos").toString());
        }
        if (Objects.nonNull(podEvent.get("cf_pevent_date_der_modif"))) {
            pointOfDelivery.setCfValue("cf_pod_elec_date_modif_fta", podEvent.get("cf_pevent_date_der_modif").toString());
        }
        // Each template code is turned into an event column name. A code starting with cf_pod_elec
        // swaps that prefix, and any other code swaps cf_pod; for example, cf_pod_elec_x becomes
        // cf_pevent_x. The cf_pod_elec test must come first, or that code would become
        // cf_pevent_elec_x. Templates whose column is absent or null are skipped.
        pointOfDeliveryElecCustomFieldTemplate.keySet().stream()
                .filter(cfCode -> Objects.nonNull(podEvent.get(cfCode.replaceFirst(cfCode.startsWith("cf_pod_elec") ? "cf_pod_elec" : "cf_pod", "cf_pevent"))))
                .forEach(cfCode -> {
                    String podEventFieldName = cfCode.replaceFirst(cfCode.startsWith("cf_pod_elec") ? "cf_pod_elec" : "cf_pod", "cf_pevent");
                    // BigInteger values are turned into Long, so the value that is compared and
                    // stored is a Long rather than a BigInteger.
                    Object pod_new_value = BigInteger.class.equals(podEvent.get(podEventFieldName).getClass()) ?
                            Long.valueOf(((BigInteger) podEvent.get(podEventFieldName)).longValue()) : podEvent.get(podEventFieldName);
                    // Empty strings are skipped so that they never overwrite an existing value.
                    if (Objects.nonNull(pod_new_value) && !"".equals(pod_new_value)) {
                    	// Versionable fields keep dated versions, while other fields are simply
                    	// overwritten by the plain setCFValue call further down.
                    	if(pointOfDeliveryElecCustomFieldTemplate.get(cfCode).isVersionable() ) {
                    		// The latest version decides what happens. If there is none, the
                    		// event's value becomes the first version, running from the event date
                    		// to getEndDatePeriode.
                    		CustomFieldValue customFieldValue = getLastCfValue(pointOfDelivery, cfCode);
                            if(Objects.nonNull(customFieldValue)){
                                final Object podCFValue = customFieldValue.getValue();
                                // An unchanged value creates no new version.
                                if(!pod_new_value.equals(podCFValue)){
                            		// Compared with the latest version's start day D: an event
                            		// before D rejects the event, an event on D replaces the value
                            		// in place, and an event on D+10 ends the old version at D+9
                            		// and adds a new one from D+10 to the open end date.
                            		int dateComp = DateUtils.compare((Date) podEvent.get("cf_pevent_event_date"), customFieldValue.getPeriod().getFrom());
                            		if (  dateComp ==-1 ) {
                            			log.error("ERR_INTEGRATION");
                            	    	jobExecutionResult.registerError("ERR_INTEGRATION : event date is before the last version from date");
                            			// The event is rejected, but the loop goes on with the
                            			// other fields, and execute then leaves it "En rejet".
                            			podEventRejected = true;
                            			rejectPodEvent(podEvent, "ERR_INTEGRATION", "event date is before the last version from date ");
                            		} else if ( dateComp==0)  {
                            			customFieldValue.setValue(pod_new_value);
                            		} else {
                                		customFieldValue.setPeriod(new DatePeriod(customFieldValue.getPeriod().getFrom(), addDaysOfMonth(-1,  ((Date) podEvent.get("cf_pevent_event_date")))));
                                		customFieldValue.setPriority(0);
                                		customFieldInstanceService.setCFValue(pointOfDelivery, cfCode, pod_new_value,  (Date) podEvent.get("cf_pevent_event_date"), getEndDatePeriode(), 1);
                                	}                          
                                }
                            } else {
                            	customFieldInstanceService.setCFValue(pointOfDelivery, cfCode, pod_new_value,  (Date) podEvent.get("cf_pevent_event_date"), getEndDatePeriode(), 1);
                            }
                        } else {
                        	customFieldInstanceService.setCFValue(pointOfDelivery, cfCode, pod_new_value);
                        }
                    }
                });
        // Always true, so updatePodByPodEvent only fails on the save.
        return true;
    }

    /**
     * The map holds one pair. The test fails when findByCode returned null; the event is then
     * rejected here and dropped from the stream.
     */
    private boolean isPodExist(Map<Map<String, Object>, PointOfDeliveryElec> podEventAndPodTuple) {
        if (!podEventAndPodTuple.values().iterator().hasNext() || podEventAndPodTuple.values().iterator().next() == null) {
            rejectPodEvent(podEventAndPodTuple.keySet().stream().findFirst().get(), "ERR_PODEVENT_001", "POD non trouvé ");
            return false;
        }
        return true;
    }

    /**
     * Writes the status, code and message columns for the event id, then logs and registers both
     * texts. For example, code ERR_PODEVENT_001 for event 42 registers "ERR_PODEVENT_001" and "POD
     * non trouvé 42".
     */
    private void rejectPodEvent(Map<String, Object> podEvent, String codeErreur, String messageErreur) {
        Long pevent_id = Long.valueOf(podEvent.get("id").toString());
        customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, CF_PEVENT_STATUT_CORE_FIELD, "En rejet");
        customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, "cf_pevent_err_code", codeErreur);
        customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, "cf_pevent_err_message", messageErreur);
        log.error(codeErreur);
        jobExecutionResult.registerError(codeErreur);
        log.error(messageErreur + "{}", pevent_id);
        jobExecutionResult.registerError(messageErreur + pevent_id);
    }

    /**
     * Looks the point up by the event's cf_pevent_ext_id, which is cast to String.
     */
    private PointOfDeliveryElec getPod(Map<String, Object> podEvent) {
        return pointOfDeliveryElecService.findByCode((String) podEvent.get(CF_PEVENT_EXT_ID_FIELD));
    }

    private List<Map<String, Object>> getPodEventWithStatusCreate() {
        Map<String, Object> filter = new HashMap<>();
        filter.put("cf_pevent_statut_core",  "Crée");
        PaginationConfiguration paginationConfiguration = new PaginationConfiguration(null, null,
                filter, null, null, "cf_pevent_event_date", SortOrder.ASCENDING, "cf_pevent_id", SortOrder.ASCENDING);
        return customTableService.list(CT_POD_EVENT_TABLE, paginationConfiguration);
    }


    /**
     * Picks the value with the greatest period, using the ordering that the comparator builds on
     * getPeriod. Returns null when the code has no values, which the caller treats as having no
     * history.
     */
    private CustomFieldValue getLastCfValue(PointOfDeliveryElec entity, String codeCfValue) {
		final CustomFieldValue cfValue;
		CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();
		List<CustomFieldValue> values = customFieldValues.getValuesByCode().get(codeCfValue);
		if (CollectionUtils.isNotEmpty(values) ) {
			cfValue = values.stream().max(Comparator.comparing(CustomFieldValue::getPeriod)).orElseThrow(NoSuchElementException::new); 
		} else {
			cfValue = null;
		}
    	return cfValue;
    }
	
	/**
	 * Adds the given number of days through DAY_OF_YEAR, so month and year roll over; for example,
	 * -1 on the first day of a month gives the last day of the previous month.
	 */
	private Date addDaysOfMonth( int nbJours, Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add (Calendar.DAY_OF_YEAR, nbJours);
		return calendar.getTime();
	}
	
	/**
	 * The open end date given to every new version of a versioned field.
	 */
	public static Date getEndDatePeriode()	 {
		return stringToDate("9999-12-31 00:00:00", "yyyy-MM-dd hh:mm:ss");
	}
	
	/**
	 * The ParsePosition overload returns null on failure instead of throwing. A new formatter is
	 * built on each call, so no formatter is shared between threads.
	 */
	public static Date stringToDate(String date, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.parse(date, new ParsePosition(0));
	}
}
