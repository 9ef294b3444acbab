/*
 * Static helpers for batch jobs: date parsing and arithmetic, dated custom-field updates on
 * entities, parsing of "key:value#…" strings, and setup and checks for pod event files.
 * createOrUpdateCfValue closes the latest value's period and opens a new one ending at
 * getEndDatePeriode, and getLastCfValue reads back the value with the greatest period.
 * retrieveFolderPathOrCreateIt resolves a folder from a provider custom field under a root
 * directory. validateFile moves a file to ongoing, checks it, and on failure rejects it and
 * records the error in the job result.
 */
package com.oc.utils;

import com.oc.pod.PodEventFile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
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

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.BaseEntity;
import org.cyberix.model.ICustomFieldEntity;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OcJobHelper {

	public static final String ERROR_MESSAGE = "ERROR_MESSAGE";

	public static final String DATE_FORMAT = "yyyy-MM-dd hh:mm:ss";

	private static final String DEFAULT_END_DATE = "9999-12-31 23:59:59";

	private static final Logger logger = LoggerFactory.getLogger(OcJobHelper.class);

	private OcJobHelper() {
	}

	/**
	 * Parsing with a ParsePosition returns null instead of throwing when the text does not match;
	 * a new formatter is built per call since SimpleDateFormat instances are not thread-safe.
	 */
	public static Date stringToDate(String date, String format) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.parse(date, new ParsePosition(0));
	}

	public static Date getEndDatePeriode() {
		return OcJobHelper.stringToDate(DEFAULT_END_DATE, DATE_FORMAT);
	}

	/**
	 * DAY_OF_YEAR lets the calendar roll over month and year ends, so adding 3 days to the 30th of
	 * a 31-day month gives the 2nd of the next month; a negative count moves backwards.
	 */
	public static Date addDaysOfMonth(int nbJours, Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_YEAR, nbJours);
		return calendar.getTime();

	}

	/**
	 * Create or update cf value
	 */
	public static <E extends BaseEntity & ICustomFieldEntity> void createOrUpdateCfValue(E entity, String codeCfValue, Object newCfValue, Date currentDate) {

		// Null or blank values are only logged, so existing periods stay unchanged.
		if (newCfValue == null) {
			logger.error("createOrUpdateCfValue for {}/{} with null value for {}", entity.getClass().getSimpleName(), entity.getId(), codeCfValue);
			return;
		}

		if ((newCfValue instanceof String) && StringUtils.isBlank((String) newCfValue)) {
			logger.error("createOrUpdateCfValue for {}/{} with empty value for {}", entity.getClass().getSimpleName(), entity.getId(), codeCfValue);
			return;
		}

		logger.info("createOrUpdateCfValue for {}/{}", entity.getClass().getSimpleName(), entity.getId());

		// get last value period
		List<CustomFieldValue> customFieldValues = entity.getCfValuesNullSafe().getValuesByCode().get(codeCfValue);
		// A code with no stored values yet gives an empty list, so no previous period is closed.
		if (customFieldValues == null) {
			customFieldValues = Collections.<CustomFieldValue>emptyList();
		}

		// close the latest non-empty value one second before the new one starts
		customFieldValues.stream().filter(customFieldValue -> !customFieldValue.isValueEmpty()).max(Comparator.comparing(CustomFieldValue::getPeriod))
				.ifPresent(customFieldValue -> {
					// The old period ends one second before the new start, e.g. a new value from
					// 10:00:00 closes the previous one at 09:59:59, so periods do not overlap.
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(currentDate);
					calendar.add(Calendar.SECOND, -1);
					logger.info("{} : update old value {} with new period:  {}", codeCfValue, customFieldValue.getValue(), currentDate);
					customFieldValue.getPeriod().setTo(calendar.getTime());
				});

		// The new value is open-ended, running from currentDate to the fixed far end date, stored
		// with priority 0.
		DatePeriod period = new DatePeriod(currentDate, getEndDatePeriode());
		logger.info("{} : Create new value {} with new period:  {}", codeCfValue, newCfValue, period);
		entity.setCfValue(codeCfValue, period, 0, newCfValue);
	}

	/**
	 * Convertir la chain en Map entry
	 */
	public static Map<String, Integer> convertStringToMap(String input) {

		// For "A:1#B:2" the result is {A=1, B=2}; empty segments and those without exactly one
		// colon are skipped, a repeated key keeps its last value, and a non-numeric value throws
		// NumberFormatException.
		Map<String, Integer> map = new HashMap<>();

		String[] pairs = input.split("#");

		for (String pair : pairs) {

			if (!pair.isEmpty()) {
				String[] keyValue = pair.split(":");
				if (keyValue.length == 2) {
					String key = keyValue[0];
					Integer value = Integer.parseInt(keyValue[1]);
					map.put(key, value);
				}
			}
		}

		return map;
	}

	/**
	 * Returns null when the code has no values; unlike createOrUpdateCfValue, empty values are not
	 * filtered out.
	 */
	public static CustomFieldValue getLastCfValue(PointOfDeliveryElec entity, String codeCfValue) {
		CustomFieldValue cfValue = null;

		CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();
		List<CustomFieldValue> values = customFieldValues.getValuesByCode().get(codeCfValue);
		if (CollectionUtils.isNotEmpty(values)) {
			cfValue = values.stream().max(Comparator.comparing(CustomFieldValue::getPeriod)).orElseThrow(NoSuchElementException::new);
		}
		return cfValue;

	}

	/**
	 * Retrieve the pod event folder path and create its /in folder if the path does not exist
	 */
	public static String retrieveFolderPathOrCreateIt(Provider appProvider, String rootDir) throws BusinessException {
		// The folder comes from the provider custom field and is appended directly to rootDir, so
		// any separator between them must already be in one of the two strings.
		String podEventFolderPath = (String) appProvider.getCfValue("cf_prv_pod_event_folder_path");

		// check the existence of the value
		if (podEventFolderPath == null) {
			logger.debug("CF {}", appProvider.getCfValuesNullSafe().asJson());
			throw new BusinessException("The path of the pod event folder is not defined CF cf_prv_pod_event_folder_path is missing");
		}

		// check the existence of folder in
		String absolutePath = rootDir + podEventFolderPath;
		// Creation happens only when the base folder is missing, building it and its "in"
		// subfolder in one call; an existing base without "in" is left as is.
		if (!Files.exists(Paths.get(absolutePath))) {
			logger.warn("The path of the pod event folder is not exists , will create it : {}", absolutePath);
			try {
				Files.createDirectories(Paths.get(absolutePath + "/in"));
			} catch (IOException e) {
				logger.error("The path of the pod event folder can't be created : {}", absolutePath);
				throw new BusinessException("The path of the pod event folder can't be created : " + absolutePath);
			}
		}
		return absolutePath;
	}

	/**
	 * Tool to valid the POD file(s) and move to rejected folder if it's not a valid pod file
	 */
	public static boolean validateFile(JobExecutionResultImpl jobExecutionResult, long incr, PodEventFile podEventFile) {
		// The file is moved to ongoing before the check, so a rejected file is moved from there;
		// each invalid file adds incr to the job's error count.
		podEventFile.moveToOngoing();
		boolean validPodFile = podEventFile.isValidPodFile();
		if (!validPodFile) {
			podEventFile.moveToRejected();
			jobExecutionResult.addReport("\n the pod event file(s) is not in valid format, it will be moved to rejected directory");
			logger.warn("the pod event file(s) is not in valid format, it will be moved to rejected directory");
			jobExecutionResult.addNbItemsProcessedWithError(incr);
		}
		return validPodFile;
	}

}
