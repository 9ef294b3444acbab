package com.oc.neworder.script.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.collections4.CollectionUtils;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.HomeInfo;
import org.cyberix.model.PointOfDelivery;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.PointOfDeliveryGaz;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.HomeInfoService;
import org.cyberix.service.PointOfDeliveryElecService;
import org.cyberix.service.PointOfDeliveryGazService;
import org.cyberix.service.crm.impl.CustomFieldTemplateService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class OcNewOrderHelper.
 * 
 */
public class OcNewOrderHelper {
	/**
	 * Private constructor, because the class only offers static helpers.
	 */
	private OcNewOrderHelper() {
	}

	/** The Constant DATE_FORMAT. */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** The Constant DEFAULT_END_DATE. */
	private static final String DEFAULT_END_DATE = "9999-12-31 23:59:59";

	/** The Constant logger. */
	private static final Logger logger = LoggerFactory.getLogger(OcNewOrderHelper.class);

	/** The Constant homeInfoService. */
	private static final HomeInfoService homeInfoService = (HomeInfoService) EjbUtils
			.getServiceInterface(HomeInfoService.class.getSimpleName());

	/** PODELEC service **/
	private static final PointOfDeliveryElecService podElecService = (PointOfDeliveryElecService) EjbUtils
			.getServiceInterface(PointOfDeliveryElecService.class.getSimpleName());

	/** PODGAZ service **/
	private static final PointOfDeliveryGazService podGazService = (PointOfDeliveryGazService) EjbUtils
			.getServiceInterface(PointOfDeliveryGazService.class.getSimpleName());

	/** The Constant customFieldTemplateService. */
	private static final CustomFieldTemplateService customFieldTemplateService = (CustomFieldTemplateService) EjbUtils
			.getServiceInterface(CustomFieldTemplateService.class.getSimpleName());

	/** The Constant customFieldTemplateHomeInfo. */
	private static final Map<String, CustomFieldTemplate> customFieldTemplateHomeInfo = customFieldTemplateService
			.findByAppliesTo("HomeInfo");

	/**
	 * String to date.
	 * 
	 * @param date   the date
	 * @param format the format
	 * @return the date
	 */
	public static Date stringToDate(String date, String format) {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe.
		// Parsing with a ParsePosition returns null on unparsable input instead of throwing.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.parse(date, new ParsePosition(0));
	}

	/**
	 * Date to string.
	 *
	 * @param date   the date
	 * @param format the format
	 * @return the string
	 */
	public static String dateToString(Date date, String format) {
		// A new formatter is built per call for the same thread-safety reason as stringToDate.
		SimpleDateFormat formatDateJour = new SimpleDateFormat(format);
		return formatDateJour.format(date);
	}

	// Get Min Date between two dates
	public static Date getMinDate(Date date1, Date date2) {
		// Only a result of -1 selects date1, so equal dates return date2.
		int dateComp = DateUtils.compare(date1, date2);
		if (dateComp == -1)
			return date1;
		else
			return date2;
	}

	/**
	 * Returns end date period.
	 *
	 * @return the end date period
	 */
	public static Date getEndDatePeriode() {
		// Parsed on each call, so each caller gets its own Date instance.
		return stringToDate(OcNewOrderHelper.DEFAULT_END_DATE, OcNewOrderHelper.DATE_FORMAT);
	}

	// ELEC

	/**
	 * Creates or updates a CF value.
	 *
	 * @param entity     the entity on which insert a CF value
	 * @param codeCfValue the code of the customfield to update
	 * @param newCfValue the CF value
	 * @param now        (is) the date from which the value must be valid
	 */
	public static void createOrUpdateCfValue(PointOfDeliveryElec entity, String codeCfValue, Object newCfValue, Date now) {
		// A null value is skipped with a warning. Any existing value stays in place and nothing is
		// persisted.
		if (newCfValue == null) {
			logger.warn("ignore createOrUpdateCfValue : CfValue {} for {}/{} is null", entity.getClass().getSimpleName(), entity.getId(),
					codeCfValue);
			return;
		}
		logger.info("createOrUpdateCfValue {} with {} for {}/{} ", codeCfValue, newCfValue, entity.getClass().getSimpleName(), entity.getId());
		CustomFieldValue customFieldValue = getLastCfValue(entity, codeCfValue);

		// An existing entry whose value is null counts as absent. In that case a new period is
		// created without closing the old one.
		if (customFieldValue != null && customFieldValue.getValue() != null) {
			updateCfValue(entity, codeCfValue, newCfValue, customFieldValue, now);
		} else {
			createCfValue(entity, codeCfValue, newCfValue, now);
		}
	}

	/**
	 * Creates or updates a CF field.
	 *
	 * @param entity      the entity on which insert a CF value
	 * @param codeCfValue the code of the customfield to update
	 * @param newCfValue  the CF value
	 * @param now         (is) the date from which the value must be valid
	 */
	public static void createOrUpdateCfValue(PointOfDeliveryGaz entity, String codeCfValue, Object newCfValue, Date now) {
		if (newCfValue == null) {
			logger.warn("ignore createOrUpdateCfValue : CfValue {} for {}/{} is null", entity.getClass().getSimpleName(), entity.getId(),
					codeCfValue);
			return;
		}
		logger.info("createOrUpdateCfValue {} with {} for {}/{} ", codeCfValue, newCfValue, entity.getClass().getSimpleName(), entity.getId());
		CustomFieldValue customFieldValue = getLastCfValue(entity, codeCfValue);

		if (customFieldValue != null && customFieldValue.getValue() != null) {
			updateCfValue(entity, codeCfValue, newCfValue, customFieldValue, now);
		} else {
			createCfValue(entity, codeCfValue, newCfValue, now);
		}
	}

	/**
	 * Creates or updates a CF value.
	 *
	 * @param entity      the entity on which insert a CF value
	 * @param codeCfValue the code of the CF field to update
	 * @param newCfValue  the CF value
	 * @param now         (is) the date from which the value must be valid
	 * @param energyType  the energy type
	 */
	public static void createOrUpdateCfValue(PointOfDelivery entity, String codeCfValue, Object newCfValue, Date now, String energyType) {
		// Any other energyType, including null, does nothing. A mismatch between energyType and
		// the entity's real class throws ClassCastException at the cast.
		if ("GAZ".equals(energyType)) {
			createOrUpdateCfValue((PointOfDeliveryGaz) entity, codeCfValue, newCfValue, now);

		} else if ("ELEC".equals(energyType)) {
			createOrUpdateCfValue((PointOfDeliveryElec) entity, codeCfValue, newCfValue, now);

		}
	}

	/**
	 * Creates the CF value
	 *
	 * @param entity      the entity on which the create the CF value
	 * @param codeCfValue the code of the CF field to create
	 * @param newCfValue  the CF value
	 * @param now         (is) the date from which the value must be valid
	 */
	public static void createCfValue(PointOfDeliveryGaz entity, String codeCfValue, Object newCfValue, Date now) {
		// The new value is valid from now up to DEFAULT_END_DATE, with priority 0.
		DatePeriod period = new DatePeriod(now, getEndDatePeriode());
		logger.info("Create new value {} with new period:  {}", newCfValue, period);
		entity.setCfValue(codeCfValue, period, 0, newCfValue);
	}

	/**
	 * Creates the CF value
	 *
	 * @param entity      the entity on which the create the CF value
	 * @param codeCfValue the code of the CF field to create
	 * @param newCfValue  the CF value
	 * @param now         (is) the date from which the value must be valid
	 */
	public static void createCfValue(PointOfDeliveryElec entity, String codeCfValue, Object newCfValue, Date now) {
		DatePeriod period = new DatePeriod(now, getEndDatePeriode());
		logger.info("Create new value {} with new period:  {}", newCfValue, period);
		entity.setCfValue(codeCfValue, period, 0, newCfValue);
	}

	/**
	 * Updates the CF value.
	 *
	 * @param entity      the entity on which update the CF value
	 * @param codeCfValue the code of the CF field to update
	 * @param newCfValue  the CF value
	 * @param now         (is) the date from which the value must be valid
	 * @param oldValue    the old value
	 */
	public static void updateCfValue(PointOfDeliveryGaz entity, String codeCfValue, Object newCfValue, CustomFieldValue oldValue, Date now) {
		// The old value is removed and persisted before it is re-added with a shortened period.
		// This way the entity never holds both the open-ended old period and the new one.
		logger.info("Remove the old value {} for the CF field {}", oldValue.getValue(), codeCfValue);
		entity.removeCfValue(codeCfValue, oldValue.getPeriod().getFrom(), oldValue.getPeriod().getTo());
		podGazService.update(entity);

		// The old period ends one day before now, but never before its own start. For example, now
		// at 14:00 on day 10 gives an end of 14:00 on day 9. The round trip through DATE_FORMAT
		// drops the milliseconds.
		Calendar c = Calendar.getInstance();
		c.setTime(now);
		c.add(Calendar.DAY_OF_YEAR, -1);
		Date end = stringToDate(dateToString(c.getTime(), OcNewOrderHelper.DATE_FORMAT), OcNewOrderHelper.DATE_FORMAT);
		if (end.before(oldValue.getPeriod().getFrom())) {
			end = oldValue.getPeriod().getFrom();
		}
		DatePeriod period = new DatePeriod(oldValue.getPeriod().getFrom(), end);
		DatePeriod newPeriod = new DatePeriod(now, getEndDatePeriode());
		logger.info("Update old value {} with new period:  {}", oldValue.getValue(), period);
		entity.setCfValue(codeCfValue, period, 0, oldValue.getValue());
		logger.info("Create new value {} with new period:  {}", newCfValue, newPeriod);
		// This second update persists both the shortened old period and the new one.
		entity.setCfValue(codeCfValue, newPeriod, 0, newCfValue);
		podGazService.update(entity);
	}

	/**
	 * Updates the CF value.
	 *
	 * @param entity      the entity on which update the CF value
	 * @param codeCfValue the code of the CF field to update
	 * @param newCfValue  the CF value
	 * @param now         (is) the date from which the value must be valid
	 * @param oldValue    the old value
	 */
	public static void updateCfValue(PointOfDeliveryElec entity, String codeCfValue, Object newCfValue, CustomFieldValue oldValue, Date now) {
		// Same sequence as the gas version: remove, persist, then re-add the old value with a
		// shortened period and add the new value.
		logger.info("Remove the old value {} for the CF field {}", oldValue.getValue(), codeCfValue);
		entity.removeCfValue(codeCfValue, oldValue.getPeriod().getFrom(), oldValue.getPeriod().getTo());
		podElecService.update(entity);

		Calendar c = Calendar.getInstance();
		c.setTime(now);
		c.add(Calendar.DAY_OF_YEAR, -1);
		Date end = stringToDate(dateToString(c.getTime(), OcNewOrderHelper.DATE_FORMAT), OcNewOrderHelper.DATE_FORMAT);
		if (end.before(oldValue.getPeriod().getFrom())) {
			end = oldValue.getPeriod().getFrom();
		}
		DatePeriod period = new DatePeriod(oldValue.getPeriod().getFrom(), end);
		DatePeriod newPeriod = new DatePeriod(now, getEndDatePeriode());
		logger.info("Update old value {} with new period:  {}", oldValue.getValue(), period);
		entity.setCfValue(codeCfValue, period, 0, oldValue.getValue());
		logger.info("Create new value {} with new period:  {}", newCfValue, newPeriod);
		entity.setCfValue(codeCfValue, newPeriod, 0, newCfValue);
		entity = podElecService.update(entity);
	}

	/**
	 * Returns the last CF value.
	 *
	 * @param entity      the entity on which update the CF value
	 * @param codeCfValue the code of the CF field to update
	 */
	public static CustomFieldValue getLastCfValue(PointOfDeliveryGaz entity, String codeCfValue) {
		CustomFieldValue cfValue = null;
		CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();
		List<CustomFieldValue> values = customFieldValues.getValuesByCode().get(codeCfValue);

		if (CollectionUtils.isNotEmpty(values)) {
			// "Last" means the value whose period is greatest in DatePeriod's ordering. The list
			// is known to be non-empty here, so orElseThrow does not fire. The method returns null
			// when the code has no values.
			cfValue = values.stream().max(Comparator.comparing(CustomFieldValue::getPeriod)).orElseThrow(NoSuchElementException::new);
		}

		return cfValue;
	}

	/**
	 * Returns the last CF value.
	 *
	 * @param entity      the entity on which update the CF value
	 * @param codeCfValue the code of the CF field to update
	 */
	public static CustomFieldValue getLastCfValue(PointOfDeliveryElec entity, String codeCfValue) {
		CustomFieldValue cfValue = null;
		CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();
		List<CustomFieldValue> values = customFieldValues.getValuesByCode().get(codeCfValue);

		if (CollectionUtils.isNotEmpty(values)) {
			// Same selection rule as the gas version.
			cfValue = values.stream().max(Comparator.comparing(CustomFieldValue::getPeriod)).orElseThrow(NoSuchElementException::new);
		}

		return cfValue;
	}

	// HOMEINFO

	/**
	 * Create or update a CF value
	 * 
	 * @param entity      the entity on which update the CF value
	 * @param codeCfValue the code of the CF to update
	 * @param newCfValue  the CF value
	 * @param now         (is) the date from which the value must be valid
	 */
	public static void createOrUpdateCfValue(HomeInfo entity, String codeCfValue, Object newCfValue, Date now) {
		CustomFieldValue customFieldValue = getLastCfValue(entity, codeCfValue);
		// Codes without a HomeInfo template are ignored silently. Unlike the point of delivery
		// variants, a null newCfValue is not filtered out here.
		if (customFieldTemplateHomeInfo.get(codeCfValue) != null && (customFieldValue == null || customFieldValue.getValue() == null)) {
			createCfValue(entity, codeCfValue, newCfValue, now);
		} else if (customFieldTemplateHomeInfo.get(codeCfValue) != null) {
			updateCfValue(entity, codeCfValue, newCfValue, customFieldValue, now);
		}
	}

	/**
	 * Create a CF value
	 * 
	 * @param entity      the entity on which create the CF value
	 * @param codeCfValue the code of the CF to create
	 * @param newCfValue  the CF value
	 * @param now         (is) the date from which the value must be valid
	 */
	public static void createCfValue(HomeInfo entity, String codeCfValue, Object newCfValue, Date now) {
		// Only versionable templates get a dated period. Other templates hold a single value,
		// which is overwritten.
		if (customFieldTemplateHomeInfo.get(codeCfValue).isVersionable()) {
			DatePeriod period = new DatePeriod(now, getEndDatePeriode());
			logger.debug("Create new value {} with new period:  {}", newCfValue, period);
			entity.setCfValue(codeCfValue, period, 0, newCfValue);
		} else {
			entity.setCfValue(codeCfValue, newCfValue);
		}

	}

	/**
	 * Update the CF value
	 * 
	 * @param entity      the entity on which update the CF value
	 * @param codeCfValue the code of the CF to update
	 * @param newCfValue  the CF value
	 * @param now         (is) the date from which the value must be valid
	 * @param oldValue    then current CF value
	 */
	public static void updateCfValue(HomeInfo entity, String codeCfValue, Object newCfValue, CustomFieldValue oldValue, Date now) {
		if (customFieldTemplateHomeInfo.get(codeCfValue).isVersionable()) {
			logger.debug("Remove the old value {} for the CF field {}", oldValue.getValue(), codeCfValue);
			entity.removeCfValue(codeCfValue, oldValue.getPeriod().getFrom(), oldValue.getPeriod().getTo());
			homeInfoService.update(entity);

			Calendar c = Calendar.getInstance();
			c.setTime(now);
			// HomeInfo closes the old period one minute before now, not one day as for points of
			// delivery. For example, now at 10:00 gives an end of 09:59.
			c.add(Calendar.MINUTE, -1);
			Date end = c.getTime();
			DatePeriod period = new DatePeriod(oldValue.getPeriod().getFrom(), end);
			DatePeriod newPeriod = new DatePeriod(now, getEndDatePeriode());

			logger.debug("Update old value {} with new period:  {}", oldValue.getValue(), period);
			entity.setCfValue(codeCfValue, period, 0, oldValue.getValue());
			logger.debug("Create new value {} with new period:  {}", newCfValue, newPeriod);
			entity.setCfValue(codeCfValue, newPeriod, 0, newCfValue);
		} else {
			entity.setCfValue(codeCfValue, newCfValue);
		}
		// This update runs for both branches. In the versionable branch it is the second persist,
		// and it saves both periods.
		homeInfoService.update(entity);
	}

	/**
	 * Get the CFvalue from codeCFValue
	 * 
	 * @param entity      the entity on which the CF value must be updated
	 * @param codeCfValue the code CF value to update
	 * @return the CF value corresponding to the codeCFValue
	 */
	public static CustomFieldValue getLastCfValue(HomeInfo entity, String codeCfValue) {
		CustomFieldValue cfValue = null;
		CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();

		List<CustomFieldValue> values = customFieldValues.getValuesByCode().get(codeCfValue);

		if (CollectionUtils.isNotEmpty(values)) {
			// Same rule as for points of delivery: the greatest period wins, and null is returned
			// when the code has no values.
			cfValue = values.stream().max(Comparator.comparing(CustomFieldValue::getPeriod)).orElseThrow(NoSuchElementException::new);
		}

		return cfValue;
	}
	
}
