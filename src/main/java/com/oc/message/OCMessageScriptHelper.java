/*
 * Static helpers that validate an incoming JSON request for a customer message and store messages
 * in the ct_customer_message custom table. verifDataParameters drives validation. It reads the
 * template code and the customer account code from the JSON and checks each against the template
 * custom table and the customer account service. Absent fields and failed lookups are collected in
 * two caller-supplied lists, and it throws if either list is non-empty. addMessage stamps a
 * message map with a creation date, an initial status and zero attempts before creating the row.
 * Both service references are static and shared by every call.
 */
package com.oc.message;

import static com.oc.message.OcMessageConstants.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.api.exception.MissingParameterException;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.customEntities.CustomEntityTemplate;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.payments.impl.CustomerAccountService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class OCMessageScriptHelper {

	private static Logger log = LoggerFactory.getLogger(OCMessageScriptHelper.class);

	/**
	 * Both services are looked up once, when the class is initialised, by passing the service
	 * class's simple name to EjbUtils; every static method below uses these same instances.
	 */
	private static CustomerAccountService customerAccountService = (CustomerAccountService) EjbUtils.getServiceInterface(CustomerAccountService.class.getSimpleName());
	private static CustomTableService customTableService = (CustomTableService) EjbUtils.getServiceInterface(CustomTableService.class.getSimpleName());

	/**
	 * A private constructor on an abstract class means no instance is made from outside, so all
	 * entry points are static.
	 */
	private OCMessageScriptHelper() {

	}

	/**
	 * Ajout d'un message dans la ct ct_customer_message
	 */
	public static Long addMessage(Map<String, Object> message) {
		// This mutates the caller's map in place, and these three literal keys equal
		// CF_CUSTMSG_DATE_CREATION, CF_CUSTMSG_STATUT and CF_CUSTMSG_ESSAIS. The date is stored as
		// dd/MM/yyyy HH:mm:ss text, not as a Date.
		message.put("cf_custmsg_date_creation", dateToString(new Date()));
		// The status is stored as the enum's name, so every new message starts at A_ENVOYER with
		// 0L attempts; anything the caller put under these keys is overwritten.
		message.put("cf_custmsg_statut", StatusMessageEnum.A_ENVOYER.name());
		message.put("cf_custmsg_essais", 0L);
		// The message table code is passed straight to create, with no getCET lookup; the Long
		// returned is whatever the service gives back for the new row.
		return customTableService.create(TAB_CUST_MSG_MESSAGE, message);
	}

	/**
	 * Modification d'un message dans la ct
	 *
	 * @param message
	 */
	private void updateMessage(Map<String, Object> message) {

		// The last-send date uses the same text format as the creation date.
		message.put("cf_custmsg_date_dernier_envoi", dateToString(new Date()));
		customTableService.update(TAB_CUST_MSG_MESSAGE, message);
	}

	/**
	 * Verification des paramètres
	 *
	 * @param jsonParams
	 * @param missingParameters
	 * @param businessParameters
	 * @throws MissingParameterException
	 */
	public static Map<String, Object> verifDataParameters(JsonObject jsonParams, List<String> missingParameters, List<String> businessParameters) throws MissingParameterException {
		// Because any error makes the finally block throw, the map is only returned once both
		// lists are still empty.
		Map<String, Object> message = new HashMap<>();
		try {
			JsonElement jsonElement = jsonParams.get(PARAM_JSON_TEMPLATE);
			// An absent template yields an empty code and a missing-parameter error. An unknown
			// template still returns its code but adds a business error, so this put runs either
			// way.
			String code = OCMessageScriptHelper.verifDataTemplate(jsonElement, missingParameters, businessParameters); // verification du code template
			message.put(CF_CUSTMSG_TEMPLATE, code);

			jsonElement = jsonParams.get(PARAM_JSON_CUSTOMER_ACCOUNT_CODE);
			// A code comes back only when the account exists; otherwise null is stored and the
			// reason sits in one of the lists.
			String customerCode = OCMessageScriptHelper.verifDataCustomerAccount(jsonElement, missingParameters, businessParameters); // verification customer account
			message.put(CF_CUSTMSG_CUSTOMER_ACCOUNT_CODE, customerCode);

		} catch (Exception e) {
			// Any unexpected failure, for example a null jsonParams, is turned into a
			// missing-parameter error. The finally block below then reports it instead of the raw
			// exception.
			missingParameters.add("ERR_PARAMS_FORMAT");
		} finally {
			// The order matters: missing parameters are checked first. When both lists hold
			// errors, only MissingParameterException is thrown and the business errors go
			// unreported.
			handleMissingParameters(missingParameters);
			handleBusinessParameters(businessParameters);
		}
		return message;
	}

	/**
	 * Verification de Template code
	 *
	 * @param codeTemplate
	 * @param missingParameters
	 * @param businessParameters
	 */
	public static String verifDataTemplate(JsonElement codeTemplate, List<String> missingParameters, List<String> businessParameters) {
		// This empty string is what the caller gets when the element is absent or JSON null.
		String code = "";

		if (codeTemplate == null || codeTemplate.isJsonNull()) {
			missingParameters.add("ERR_NO_CODE_TEMPLATE");

		} else {
			try {
				code = codeTemplate.getAsString();
				// A code not found in the template table counts as a business error, not a missing
				// one, and the code is still returned.
				if (!isExistCustTempCode(code)) {
					businessParameters.add("template with code :" + code + " not found!");
				}
				log.info("verifDataTemplate ok {}", code);

			} catch (Exception e) {
				// Reached when the element can't be read as a string, such as a JSON object, or
				// when the table lookup throws.
				businessParameters.add("template code  not found!");
			}
		}
		return code;

	}

	/**
	 * Verification de Template code si exist
	 *
	 * @param tempCode
	 */
	public static boolean isExistCustTempCode(String tempCode) {

		// A null code counts as not found, with no lookup.
		if (tempCode != null) {
			Map<String, Object> filters = new HashMap<>();
			filters.put(CF_CUSTMSGTEMP_CODE, tempCode);
			// The custom entity template is fetched only to resolve the real database table name
			// that list needs. Any matching row, even several, counts as existing.
			CustomEntityTemplate cet = customTableService.getCET(TAB_CUST_MSG_TEMPLATE);
			List<Map<String, Object>> list = customTableService.list(cet.getDbTablename(), new PaginationConfiguration(filters));
			if (CollectionUtils.isNotEmpty(list)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Recuperation depuis la table des valeurs avec code et type de template
	 *
	 * @param tempCode
	 */
	public static Map<String, Object> getInfosCustTempCode(String tempCode, String type) {

		// This is the same lookup as isExistCustTempCode plus a filter on the type column. When
		// several rows match, the first in list order is returned; null means no match or a null
		// code.
		if (tempCode != null) {
			Map<String, Object> filters = new HashMap<>();
			filters.put(CF_CUSTMSGTEMP_CODE, tempCode);
			filters.put(CF_CUSTMSGTEMP_TYPE, type);
			CustomEntityTemplate cet = customTableService.getCET(TAB_CUST_MSG_TEMPLATE);
			List<Map<String, Object>> list = customTableService.list(cet.getDbTablename(), new PaginationConfiguration(filters));
			if (CollectionUtils.isNotEmpty(list)) {
				return list.get(0);
			}
		}
		return null;
	}

	/**
	 * Recuperation depuis la table des valeurs avec code de template
	 *
	 * @param tempCode
	 */
	public static Map<String, Object> getInfosCustTempCode(String tempCode) {

		// The filter is on code alone, so if one code exists under several types, the first row
		// listed is returned whatever its type.
		if (tempCode != null) {
			Map<String, Object> filters = new HashMap<>();
			filters.put(CF_CUSTMSGTEMP_CODE, tempCode);
			CustomEntityTemplate cet = customTableService.getCET(TAB_CUST_MSG_TEMPLATE);
			List<Map<String, Object>> list = customTableService.list(cet.getDbTablename(), new PaginationConfiguration(filters));
			if (CollectionUtils.isNotEmpty(list)) {
				return list.get(0);
			}
		}
		return null;
	}

	/**
	 * Verification de customer account code si exist :
	 *
	 * @param codeCustomerAccount
	 * @param missingParameters
	 * @param businessParameters
	 */
	public static String verifDataCustomerAccount(JsonElement codeCustomerAccount, List<String> missingParameters, List<String> businessParameters) {
		// Every failure path here ends in returning null; only a found account returns its code.
		if (codeCustomerAccount == null || codeCustomerAccount.isJsonNull()) {
			missingParameters.add("ERR_NO_CODE_CUSTOMER");

		} else {
			try {
				String customerAccountCode = codeCustomerAccount.getAsString();
				// A null result from findByCode is a business error. An exception from reading the
				// element or from the lookup lands in the catch below instead.
				CustomerAccount customerAccount = (CustomerAccount) customerAccountService.findByCode(customerAccountCode);
				if (customerAccount == null) {
					businessParameters.add("CustomerAccount with code :" + codeCustomerAccount + " not found!");
				} else {
					return customerAccountCode;
				}
			} catch (Exception e) {
				businessParameters.add("CustomerAccount code not found! ");
			}
		}
		return null;
	}

	public static void handleMissingParameters(List<String> missingParameters) throws MissingParameterException {
		// An empty list is the success case and returns normally; otherwise all collected codes
		// travel in one exception.
		if (!missingParameters.isEmpty()) {
			throw new MissingParameterException(missingParameters);
		}
	}

	public static void handleBusinessParameters(List<String> businessParameters) throws BusinessException {
		// The collected messages are joined into one text by composeMessage before throwing.
		if (!businessParameters.isEmpty()) {
			throw new BusinessException(composeMessage(businessParameters));
		}
	}

	private static String composeMessage(List<String> missingFields) {
		// For example, ["a"] gives "The following parameters contain invalid values : a." and
		// ["a","b"] gives the same prefix followed by "a, b.". An empty list yields the prefix
		// alone, with no final period.
		StringBuilder sb = new StringBuilder("The following parameters contain invalid values : ");
		if (!missingFields.isEmpty()) {
			if (missingFields.size() > 1) {
				sb.append(StringUtils.join(missingFields.toArray(), ", "));
			} else {
				sb.append(missingFields.get(0));
			}
			sb.append(".");
		}
		return sb.toString();
	}

	/**
	 * Convertir Date en String selon format
	 *
	 * @param format
	 */
	public static String dateToString(Date date, String format) {

		// A new formatter is built on each call because SimpleDateFormat keeps mutable state, and
		// one shared instance could garble output under concurrent calls. An invalid pattern makes
		// this constructor throw IllegalArgumentException.
		SimpleDateFormat formatDate = new SimpleDateFormat(format);
		return formatDate.format(date);
	}

	/**
	 * Convertir Date en String selon format standars
	 */
	public static String dateToString(Date date) {
		// Day and month are two digits, hours use a 24-hour clock, and no zone is printed, so the
		// text reflects the JVM default time zone.
		return dateToString(date, "dd/MM/yyyy HH:mm:ss");
	}

}
