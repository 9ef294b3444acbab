package com.obroto.valo.script.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.customEntities.CustomEntityTemplate;
import org.cyberix.model.rating.EDR;
import org.cyberix.service.crm.impl.ProviderService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.script.Script;

import com.cytemex.utils.ConfigDto;

/**
 * Shared steps of the valuation scripts: checks the context, reads the provider's valuation
 * configuration (CF cf_prv_valo_config), cuts the period by the rules, loads the rates of the rate
 * table and matches them to the periods. The services are looked up when first used.
 */
public abstract class ObrotoValoScriptHelper {

	public static final String RATE_VALID_FROM = "valid_from";
	public static final String RATE_VALID_TO = "valid_to";

	protected static CustomTableService getCustomTableService() {
		return (CustomTableService) EjbUtils.getServiceInterface(CustomTableService.class.getSimpleName());
	}

	protected static ProviderService getProviderService() {
		return (ProviderService) EjbUtils.getServiceInterface(ProviderService.class.getSimpleName());
	}

	/**
	 * The context must hold the wallet operation with its EDR, and the period (WO_START_DATE and
	 * WO_END_DATE, else the EDR's dateParam1 and dateParam2) must not end before it starts.
	 */
	public static void validateContextParams(Map<String, Object> methodContext) throws BusinessException {
		// A null context is treated the same as a missing entity.
		Object entity = methodContext == null ? null : methodContext.get(Script.CONTEXT_ENTITY);
		if (!(entity instanceof WalletOperation)) {
			throw new BusinessException(ObrotoValoConstants.MISSING_PARAM_ERROR_MSG + Script.CONTEXT_ENTITY);
		}
		WalletOperation walletOperation = (WalletOperation) entity;
		EDR edr = walletOperation.getEdr();
		if (edr == null) {
			throw new BusinessException(ObrotoValoConstants.MISSING_PARAM_ERROR_MSG + "EDR");
		}
		// containsKey means that a key present with a null value fails here instead of falling
		// back to the EDR date.
		Date startDate = methodContext.containsKey("WO_START_DATE") ? (Date) methodContext.get("WO_START_DATE")
				: edr.getDateParam1();
		Date endDate = methodContext.containsKey("WO_END_DATE") ? (Date) methodContext.get("WO_END_DATE")
				: edr.getDateParam2();
		if (startDate == null) {
			throw new BusinessException(ObrotoValoConstants.MISSING_PARAM_ERROR_MSG + "dateParam1");
		}
		if (endDate == null) {
			throw new BusinessException(ObrotoValoConstants.MISSING_PARAM_ERROR_MSG + "dateParam2");
		}
		// Equal dates pass, which gives a period of a single instant.
		if (endDate.before(startDate)) {
			throw new BusinessException(ObrotoValoConstants.EDR_DATE_PARAM2_LESS_THAN_DATE_PARAM_1_ERROR
					+ ObrotoValoConstants.sdf.format(startDate) + " / " + ObrotoValoConstants.sdf.format(endDate));
		}
	}

	/**
	 * Reads the provider's valuation configuration, a map of rules by rule name.
	 */
	public static ValoConfigDto validateAndInitializeValoConfig() throws BusinessException {
		Object cfValue = getProviderService().getProvider().getCfValue(ObrotoValoConstants.CF_PROVIDER_VALO_CONFIG);
		// The provider CF must be a non-empty map; anything else stops the valuation.
		if (!(cfValue instanceof Map) || ((Map<?, ?>) cfValue).isEmpty()) {
			throw new BusinessException(ObrotoValoConstants.MISSING_PROVIDER_CONFIG_ERROR_MSG_1
					+ ObrotoValoConstants.CF_PROVIDER_VALO_CONFIG + " " + ObrotoValoConstants.MISSING_PROVIDER_CONFIG_ERROR_MSG_2);
		}
		Map<String, String> config = new HashMap<>();
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) cfValue).entrySet()) {
			// Keys and values are turned into strings; null values stay null.
			config.put(String.valueOf(entry.getKey()), entry.getValue() == null ? null : entry.getValue().toString());
		}
		return new ValoConfigDto(config);
	}

	/**
	 * Rows of the rule for the wallet operation's charge, the charge code prefix as main key and the
	 * other values in order (getValueAt(1) is the first value after the prefix).
	 */
	protected static List<ConfigDto> loadConfig(ValoConfigDto valoConfig, WalletOperation walletOperation,
			String rule) throws BusinessException {
		List<ConfigDto> configs = new ArrayList<>();
		for (String[] row : valoConfig.getRows(rule, walletOperation.getCode())) {
			configs.add(new ConfigDto(row[0], Arrays.copyOfRange(row, 1, row.length)));
		}
		return configs;
	}

	/**
	 * ONE_VALUE_RULE rows (entity|cf|type) give each period the CF value, which must not change
	 * over the period; MANY_VALUES_RULE rows (entity|cf|type[|optional]) cut the periods where the
	 * CF value changes.
	 */
	public static List<PeriodDto> checkRule(ValoConfigDto valoConfig, WalletOperation walletOperation,
			List<PeriodDto> subPeriods, String rule) throws BusinessException {
		List<ConfigDto> configs = loadConfig(valoConfig, walletOperation, rule);
		for (ConfigDto config : configs) {
			String entity = config.getValueAt(1);
			String cf = config.getValueAt(2);
			String cfType = config.getValueAt(3);
			// The optional flag is the fourth value and is read only when that value exists.
			// Anything other than "true" (any case) means required.
			boolean optional = config.getValuesLength() > 3 && Boolean.parseBoolean(config.getValueAt(4));
			// A row with a blank entity, cf or type is skipped without error.
			if (!StringUtils.isNoneBlank(entity, cf, cfType)) {
				continue;
			}
			CustomFieldValues customFieldValues = getCustomFieldValuesByEntityCodeNullSafe(walletOperation, entity);
			List<PeriodDto> newSubPeriods = new ArrayList<>();
			for (PeriodDto subPeriod : subPeriods) {
				List<PeriodDto> pieces = cutByCfValue(subPeriod, customFieldValues, cf, cfType);
				if (pieces.isEmpty()) {
					if (!optional) {
						throw new BusinessException(ObrotoValoConstants.MISSING_PARAM_ERROR_MSG + cf);
					}
					newSubPeriods.add(subPeriod);
				} else if ("ONE_VALUE_RULE".equals(rule) && pieces.size() > 1) {
					throwVersionableCfValueChangeErr(cf);
				} else if ("ONE_VALUE_RULE".equals(rule)) {
					// The sub-period keeps its own dates, so cuts made by earlier rows stay, and
					// it takes the one value found.
					subPeriod.setPropertyNullSafe(cf, pieces.get(0).getPropertyNullSafe(cf));
					newSubPeriods.add(subPeriod);
				} else {
					newSubPeriods.addAll(pieces);
				}
			}
			// The next config row cuts the output of this one, so the cuts add up. For example, if
			// one CF changes on day 10 and a second on day 20, a 30-day period ends up in three
			// pieces.
			subPeriods = newSubPeriods;
		}
		return subPeriods;
	}

	/**
	 * Cuts the period day by day where the CF value changes; days without a value extend the
	 * current piece. Empty when the CF has no value over the whole period.
	 */
	private static List<PeriodDto> cutByCfValue(PeriodDto period, CustomFieldValues customFieldValues, String cf,
			String cfType) {
		List<PeriodDto> pieces = new ArrayList<>();
		// The copy keeps the period's properties; its old value is cleared so the first value
		// found starts the comparison.
		PeriodDto current = new PeriodDto(period);
		current.setOldValue(null);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(period.getStartDate());
		boolean found = false;
		// The loop goes one day at a time, end date included, and looks up the CF once per day.
		// For example, 1 to 31 January makes 31 lookups.
		while (calendar.getTime().compareTo(period.getEndDate()) <= 0) {
			CustomFieldValue cfValue = getCfValue(customFieldValues, cf, calendar.getTime());
			if (cfValue != null && !cfValue.isValueEmpty()) {
				found = true;
				current.setPropertyNullSafe(cf, cfValue.getValue());
				if (current.hasDifferentValue(cf, cfType)) {
					// The closed piece ends the day before the change, so pieces never overlap. A
					// change seen on 10 March closes the piece on 9 March and starts the next on
					// 10 March.
					Calendar dayBefore = (Calendar) calendar.clone();
					dayBefore.add(Calendar.DAY_OF_MONTH, -1);
					PeriodDto closed = new PeriodDto(current, current.getStartDate(), dayBefore.getTime());
					// The closed piece keeps the value it had before; current goes on with the new
					// one.
					closed.setPropertyNullSafe(cf, current.getOldValue());
					pieces.add(closed);
					current.setStartDate(calendar.getTime());
				}
				current.setOldValue(cfValue.getValue());
			}
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		if (found) {
			// The last piece runs to the period end. Days before the first value belong to the
			// first piece, because current starts at the period start.
			pieces.add(new PeriodDto(current, current.getStartDate(), period.getEndDate()));
		}
		return pieces;
	}

	/**
	 * Loads the rates of the rate table named by the FILTERS rows (cei|condition|field|entity|cf),
	 * filtered on the values of the wallet operation and of its periods.
	 */
	public static List<Map<String, Object>> loadCorrespondingRates(ValoConfigDto valoConfig,
			WalletOperation walletOperation, List<PeriodDto> subPeriods) throws BusinessException {
		List<ConfigDto> configs = loadConfig(valoConfig, walletOperation, "FILTERS");
		// Without FILTERS rows there is no rate table to read.
		if (CollectionUtils.isEmpty(configs)) {
			throw new BusinessException("Missing Config Error");
		}
		Map<String, Set<Object>> allPeriodCfValues = loadAllPeriodsCfsValues(subPeriods);
		Map<String, Object> filters = new HashMap<>();
		Map<String, String> inListFilters = new HashMap<>();
		for (ConfigDto filter : configs) {
			String condition = filter.getValueAt(2);
			String ceiField = filter.getValueAt(3);
			String entity = filter.getValueAt(4);
			String cfOrAttribute = filter.getValueAt(5);
			// Row values: 1 rate table, 2 condition, 3 table field, 4 entity, 5 CF or attribute. A
			// row with any of 2 to 5 blank is skipped.
			if (!StringUtils.isNoneBlank(condition, ceiField, entity, cfOrAttribute)) {
				continue;
			}
			// With entity CONSTANT the fifth value is the filter value itself, not a CF code.
			boolean constant = "CONSTANT".equalsIgnoreCase(entity);
			if ("inList".equals(condition)) {
				filters.put("inList " + ceiField, constant ? Arrays.asList(cfOrAttribute)
						: getFilterMultipleCfValues(walletOperation, allPeriodCfValues, entity, cfOrAttribute, null));
				if (!constant) {
					// Only inList filters read from a CF are matched per period later, keyed by CF
					// code with the table field as value.
					inListFilters.put(cfOrAttribute, ceiField);
				}
			} else {
				filters.put(ceiField, constant ? cfOrAttribute
						: getFilterSingleCfValue(walletOperation, allPeriodCfValues, entity, cfOrAttribute));
			}
		}
		// isCorrespondingLine reads these, so this must happen before matching. It replaces any
		// earlier set.
		valoConfig.setInListFilters(inListFilters);
		CustomTableService customTableService = getCustomTableService();
		CustomEntityTemplate cet = customTableService.getCET(getCeiNameForFiltering(configs));
		return customTableService.list(cet.getDbTablename(), new PaginationConfiguration(filters));
	}

	/**
	 * The rate table named by the first FILTERS row.
	 */
	protected static String getCeiNameForFiltering(List<ConfigDto> configs) throws BusinessException {
		// Only the first row names the table, even if that row was skipped as blank; the table
		// named in other rows is ignored.
		return configs.get(0).getValueAt(1);
	}

	/**
	 * The values each property takes over all the periods.
	 */
	protected static Map<String, Set<Object>> loadAllPeriodsCfsValues(List<PeriodDto> subPeriods) {
		Map<String, Set<Object>> values = new HashMap<>();
		if (subPeriods != null) {
			for (PeriodDto period : subPeriods) {
				if (period.getProperties() == null) {
					continue;
				}
				for (Map.Entry<String, Object> property : period.getProperties().entrySet()) {
					if (property.getValue() != null) {
						// LinkedHashSet drops duplicates and keeps the order first seen, so the
						// first value is the one from the earliest period holding it.
						values.computeIfAbsent(property.getKey(), k -> new LinkedHashSet<>()).add(property.getValue());
					}
				}
			}
		}
		return values;
	}

	/**
	 * The value of the CF in the periods when they hold it, else the entity's value at the EDR's
	 * start date.
	 */
	protected static Object getFilterSingleCfValue(WalletOperation walletOperation,
			Map<String, Set<Object>> allPeriodCfValues, String entity, String cf) throws BusinessException {
		Set<Object> periodValues = allPeriodCfValues == null ? null : allPeriodCfValues.get(cf);
		if (CollectionUtils.isNotEmpty(periodValues)) {
			// For an equality filter only that first value is used, even when the periods hold
			// several.
			return periodValues.iterator().next();
		}
		CustomFieldValues customFieldValues = getCustomFieldValuesByEntityCodeNullSafe(walletOperation, entity);
		EDR edr = walletOperation.getEdr();
		Date date = edr != null ? edr.getDateParam1() : null;
		CustomFieldValue cfValue = date != null ? getCfValue(customFieldValues, cf, date) : null;
		return cfValue != null ? cfValue.getValue() : customFieldValues.getValue(cf);
	}

	/**
	 * All the values of the CF over the periods, cut to the filterPart (two digits: start and end
	 * index) when one is given.
	 */
	protected static List<Object> getFilterMultipleCfValues(WalletOperation walletOperation,
			Map<String, Set<Object>> allPeriodCfValues, String entity, String cf, String filterPart)
			throws BusinessException {
		Set<Object> periodValues = allPeriodCfValues == null ? null : allPeriodCfValues.get(cf);
		List<Object> values = new ArrayList<>();
		if (CollectionUtils.isNotEmpty(periodValues)) {
			values.addAll(periodValues);
		} else {
			Object value = getFilterSingleCfValue(walletOperation, allPeriodCfValues, entity, cf);
			if (value != null) {
				values.add(value);
			}
		}
		if (StringUtils.isNotBlank(filterPart)) {
			List<Object> parts = new ArrayList<>();
			for (Object value : values) {
				// Values must be Strings here. Digits give the substring start and end, so "03" on
				// "ABCDEF" gives "ABC". Values shorter than 2 characters are kept whole.
				String stringValue = (String) value;
				parts.add(stringValue != null && stringValue.length() >= 2
						? stringValue.substring(Character.getNumericValue(filterPart.charAt(0)),
								Character.getNumericValue(filterPart.charAt(1)))
						: stringValue);
			}
			values = parts;
		}
		return values;
	}

	/**
	 * Whether the rate line holds, for each inList filter read from a CF, the value the period has.
	 */
	public static boolean isCorrespondingLine(PeriodDto period, Map<String, Object> rate, ValoConfigDto valoConfig,
			WalletOperation walletOperation) {
		// With no inList filters, every rate line matches.
		if (valoConfig.getInListFilters() == null) {
			return true;
		}
		for (Map.Entry<String, String> inList : valoConfig.getInListFilters().entrySet()) {
			if (inList.getValue() == null || inList.getValue().contains(ObrotoValoConstants.RULE_SPLITTER)) {
				continue;
			}
			Object periodValue = period.getPropertyNullSafe(inList.getKey());
			Object rateValue = rate.get(inList.getValue());
			// A null on either side does not count as a mismatch. Comparing by toString lets 6 and
			// "6" match.
			if (periodValue != null && rateValue != null
					&& !Objects.equals(periodValue.toString(), rateValue.toString())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The days the period and the rate's validity (valid_from to valid_to, an empty end being
	 * open) have in common, both ends included; null when they have none.
	 */
	public static Interval calculateOverlappingInterval(PeriodDto period, Map<String, Object> rate,
			ValoConfigDto valoConfig) {
		// The validity columns must hold Dates, or the cast fails.
		Date rateFrom = (Date) rate.get(RATE_VALID_FROM);
		Date rateTo = (Date) rate.get(RATE_VALID_TO);
		// The later start and the earlier end are taken. For example, a period from 1 to 31
		// January with a rate valid from 15 January and no end gives 15 to 31 January.
		Date start = rateFrom != null && rateFrom.after(period.getStartDate()) ? rateFrom : period.getStartDate();
		Date end = rateTo != null && rateTo.before(period.getEndDate()) ? rateTo : period.getEndDate();
		// Equal ends are not rejected, so a one-instant overlap gives a zero-length Interval
		// instead of null.
		if (start.after(end)) {
			return null;
		}
		return new Interval(new DateTime(start), new DateTime(end));
	}

	/**
	 * The custom field values of the entity named by its short code (SUB, SE, BA, CA, CUST, CHI,
	 * UA, OFFER), empty when the wallet operation has no such entity.
	 */
	protected static CustomFieldValues getCustomFieldValuesByEntityCodeNullSafe(WalletOperation walletOperation,
			String entity) throws BusinessException {
		Subscription subscription = walletOperation.getSubscription();
		BillingAccount billingAccount = walletOperation.getBillingAccount();
		CustomFieldValues customFieldValues = null;
		switch (entity) {
			case "SUB":
				customFieldValues = subscription != null ? subscription.getCfValuesNullSafe() : null;
				break;
			case "SE":
				customFieldValues = walletOperation.getServiceInstance() != null
						? walletOperation.getServiceInstance().getCfValuesNullSafe() : null;
				break;
			case "BA":
				customFieldValues = billingAccount != null ? billingAccount.getCfValuesNullSafe() : null;
				break;
			case "CA":
				customFieldValues = billingAccount != null && billingAccount.getCustomerAccount() != null
						? billingAccount.getCustomerAccount().getCfValuesNullSafe() : null;
				break;
			case "CUST":
				customFieldValues = billingAccount != null && billingAccount.getCustomerAccount() != null
						&& billingAccount.getCustomerAccount().getCustomer() != null
								? billingAccount.getCustomerAccount().getCustomer().getCfValuesNullSafe() : null;
				break;
			case "CHI":
				customFieldValues = walletOperation.getChargeInstance() != null
						? walletOperation.getChargeInstance().getCfValuesNullSafe() : null;
				break;
			case "UA":
				customFieldValues = subscription != null && subscription.getUserAccount() != null
						? subscription.getUserAccount().getCfValuesNullSafe() : null;
				break;
			case "OFFER":
				customFieldValues = subscription != null && subscription.getOffer() != null
						? subscription.getOffer().getCfValuesNullSafe() : null;
				break;
			default:
				// An unknown entity code is a configuration error and stops the valuation.
				throw new BusinessException("Erreur interne : " + "Erreur de configuration, "
						+ "Entity ou Custom Table Inconnue : " + entity);
		}
		// This returns an empty holder instead of null, so callers never check for null.
		return customFieldValues != null ? customFieldValues : new CustomFieldValues(new HashMap<>());
	}

	/**
	 * The value of the CF that holds on the date (the highest priority one when several do); a
	 * value without period holds on every date.
	 */
	protected static CustomFieldValue getCfValue(CustomFieldValues customFieldValues, String cf, Date date) {
		if (customFieldValues == null || customFieldValues.getValuesByCode() == null) {
			return null;
		}
		List<CustomFieldValue> values = customFieldValues.getValuesByCode().get(cf);
		CustomFieldValue found = null;
		if (values != null) {
			for (CustomFieldValue value : values) {
				if (value.getPeriod() == null || value.getPeriod().isCorrespondsToPeriod(date)) {
					// With equal priority the first value found is kept, because the comparison is
					// strict.
					if (found == null || priority(value) > priority(found)) {
						found = value;
					}
				}
			}
		}
		return found;
	}

	private static int priority(CustomFieldValue value) {
		// A null priority counts as 0.
		return value.getPriority() == null ? 0 : value.getPriority();
	}

	protected static String removePrefix(String value, String prefix) {
		return StringUtils.removeStart(value, prefix);
	}

	/**
	 * Fails the valuation because the CF takes several values over a period that needs only one.
	 */
	public static void throwVersionableCfValueChangeErr(String cfKey) {
		// This always throws. checkRule depends on that, because it neither adds nor keeps the
		// sub-period after this call.
		switch (cfKey) {
			case "cf_pod_elec_puiss_souscrite":
				throw new BusinessException(ObrotoValoConstants.ERR_VAL_210);
			case "cf_pod_elec_fta":
				throw new BusinessException(ObrotoValoConstants.ERR_VAL_215);
			case "cf_sub_option_tarifaire":
				throw new BusinessException(ObrotoValoConstants.ERR_VAL_216);
			case "cf_pod_elec_ppt_compt":
				throw new BusinessException(ObrotoValoConstants.ERR_VAL_217);
			case "cf_pod_elec_num_serie":
				throw new BusinessException(ObrotoValoConstants.ERR_VAL_CPT);
			default:
				throw new BusinessException("Erreur interne : changement de valeur du CF " + cfKey + " sur la période");
		}
	}
}
