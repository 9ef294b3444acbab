package com.oc.valo.script.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.joda.time.Interval;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.ValidationException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.rating.EDR;
import org.cyberix.service.crm.impl.ProviderService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.script.Script;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Valuation rules of the OC rating scripts, driven by the provider's configuration (CF
 * cf_prv_valo_config, see {@link ValoConfigDto}):
 * <ul>
 * <li>ONE_VALUE_RULE rows "charge|entity|cf": the CF must keep one value over each period;</li>
 * <li>MANY_VALUES_RULE rows "charge|entity|cf": the periods are cut where the CF changes value;</li>
 * <li>FILTERS rows "charge|table|condition|tableField|entity|cf": the rate table and its filters,
 * condition "=" (single value) or "inList" (values of the periods, matched per period); entity
 * CONSTANT takes the last value as it is.</li>
 * </ul>
 * Rate rows are valid from valid_from (inclusive) to valid_to (exclusive, null for no end).
 */
public abstract class OcValoScriptHelper {

	private static final Logger log = LoggerFactory.getLogger(OcValoScriptHelper.class);

	public static final String FILTERS = "FILTERS";
	public static final String CONSTANT = "CONSTANT";
	public static final String RATE_VALID_FROM = "valid_from";
	public static final String RATE_VALID_TO = "valid_to";

	/**
	 * Looked up again on each call; this class caches no service.
	 */
	private static CustomTableService customTableService() {
		return (CustomTableService) EjbUtils.getServiceInterface(CustomTableService.class.getSimpleName());
	}

	private static ProviderService providerService() {
		return (ProviderService) EjbUtils.getServiceInterface(ProviderService.class.getSimpleName());
	}

	/**
	 * The context must hold the wallet operation to rate, with its EDR and its period (EDR date
	 * parameters 1 and 2, or WO_START_DATE and WO_END_DATE), end not before start.
	 */
	public static void validateContextParams(Map<String, Object> methodContext) throws BusinessException {
		// instanceof also rejects a null entity.
		Object entity = methodContext.get(Script.CONTEXT_ENTITY);
		if (!(entity instanceof WalletOperation)) {
			throw new ValidationException(OcValoConstants.MISSING_PARAM_ERROR_MSG + Script.CONTEXT_ENTITY);
		}
		WalletOperation walletOperation = (WalletOperation) entity;
		EDR edr = walletOperation.getEdr();
		if (edr == null) {
			throw new ValidationException(OcValoConstants.MISSING_PARAM_ERROR_MSG + "EDR");
		}
		// A key that is present but maps to null does not fall back to the EDR date; it fails the
		// null check below.
		Date start = methodContext.containsKey("WO_START_DATE") ? (Date) methodContext.get("WO_START_DATE") : edr.getDateParam1();
		Date end = methodContext.containsKey("WO_END_DATE") ? (Date) methodContext.get("WO_END_DATE") : edr.getDateParam2();
		if (start == null) {
			throw new ValidationException(OcValoConstants.MISSING_PARAM_ERROR_MSG + "DateParam1");
		}
		if (end == null) {
			throw new ValidationException(OcValoConstants.MISSING_PARAM_ERROR_MSG + "DateParam2");
		}
		// Equal start and end pass, which gives a zero-length period.
		if (end.before(start)) {
			throw new ValidationException(OcValoConstants.EDR_DATE_PARAM2_LESS_THAN_DATE_PARAM_1_ERROR + edr.getId());
		}
	}

	/**
	 * Reads the valuation configuration of the provider.
	 */
	@SuppressWarnings("unchecked")
	public static ValoConfigDto validateAndInitializeValoConfig() throws BusinessException {
		Provider provider = providerService().getProvider();
		Object config = provider == null ? null : provider.getCfValue(OcValoConstants.CF_PROVIDER_VALO_CONFIG);
		// A missing provider, a missing CF, a value that is not a map and an empty map all raise
		// the same error. The map entries are not checked to be strings.
		if (!(config instanceof Map) || ((Map<String, String>) config).isEmpty()) {
			throw new BusinessException(OcValoConstants.MISSING_PROVIDER_CONFIG_ERROR_MSG_1
					+ (provider == null ? "" : provider.getCode() + " ") + OcValoConstants.MISSING_PROVIDER_CONFIG_ERROR_MSG_2);
		}
		return new ValoConfigDto((Map<String, String>) config);
	}

	/**
	 * Applies a rule (ONE_VALUE_RULE or MANY_VALUES_RULE) of the configuration to the periods.
	 *
	 * @return the periods, cut where the rule asks for it, with the CF values they hold
	 */
	public static List<PeriodDto> checkRule(ValoConfigDto valoConfig, WalletOperation walletOperation, List<PeriodDto> subPeriods, String rule)
			throws BusinessException {
		// Only row[1] (entity) and row[2] (CF) are read. When there are no rows, the periods come
		// back unchanged.
		List<String[]> rows = valoConfig.getRows(rule, walletOperation.getCode());
		for (String[] row : rows) {
			if (row.length < 3 || StringUtils.isAnyBlank(row[1], row[2])) {
				throw new BusinessException(OcValoConstants.MISSING_PROVIDER_CONFIG_ERROR_MSG_1 + rule + " " + OcValoConstants.MISSING_PROVIDER_CONFIG_ERROR_MSG_2);
			}
			String entity = row[1];
			String cf = row[2];
			// The versions are read once per row and reused for every period.
			List<CustomFieldValue> versions = getCfVersions(walletOperation, entity, cf);
			List<PeriodDto> result = new ArrayList<>();
			for (PeriodDto period : subPeriods) {
				List<PeriodDto> pieces = cutByVersions(period, cf, versions);
				if (OcValoConstants.ONE_VALUE_RULE.equals(rule)) {
					// Null values are ignored and equal values collapse. So pieces holding A,
					// null, A pass, while pieces holding A, B throw.
					Set<Object> values = new LinkedHashSet<>();
					for (PeriodDto piece : pieces) {
						if (piece.getPropertyNullSafe(cf) != null) {
							values.add(piece.getPropertyNullSafe(cf));
						}
					}
					if (values.size() > 1) {
						throw new BusinessException("Détection d'un changement de valeur du CF " + cf + " sur la période " + period);
					}
					// The period object itself is updated and kept whole. Its pieces are only used
					// to gather the values.
					period.setPropertyNullSafe(cf, values.isEmpty() ? null : values.iterator().next());
					result.add(period);
				} else {
					result.addAll(pieces);
				}
			}
			// Each row works on the output of the previous row, so cuts from several rows add up.
			subPeriods = result;
		}
		log.debug("rule {} for {} gives {}", rule, walletOperation.getCode(), subPeriods);
		return subPeriods;
	}

	/**
	 * Lists the rate rows of the rate table named by the FILTERS rows of the configuration.
	 */
	public static List<Map<String, Object>> loadCorrespondingRates(ValoConfigDto valoConfig, WalletOperation walletOperation, List<PeriodDto> subPeriods)
			throws BusinessException {
		List<String[]> rows = valoConfig.getRows(FILTERS, walletOperation.getCode());
		// Unlike the rules, a charge with no FILTERS row is an error.
		if (CollectionUtils.isEmpty(rows)) {
			throw new BusinessException(OcValoConstants.MISSING_PROVIDER_CONFIG_ERROR_MSG_1 + FILTERS + " " + OcValoConstants.MISSING_PROVIDER_CONFIG_ERROR_MSG_2);
		}
		String table = null;
		Map<String, Object> filters = new HashMap<>();
		Map<String, String> inListFilters = new HashMap<>();
		for (String[] row : rows) {
			if (row.length < 6 || StringUtils.isAnyBlank(row[1], row[2], row[3], row[4], row[5])) {
				throw new BusinessException(OcValoConstants.MISSING_PROVIDER_CONFIG_ERROR_MSG_1 + FILTERS + " " + OcValoConstants.MISSING_PROVIDER_CONFIG_ERROR_MSG_2);
			}
			// The last row decides the table, so all rows of a charge are expected to name the
			// same one.
			table = row[1];
			String condition = row[2];
			String field = row[3];
			String entity = row[4];
			String cf = row[5];
			if ("inList".equals(condition)) {
				Set<Object> values = new LinkedHashSet<>();
				// A CONSTANT inList filter sends the literal text as a one-element list. It is not
				// added to inListFilters, so isCorrespondingLine does not check it per period.
				if (CONSTANT.equalsIgnoreCase(entity)) {
					values.add(cf);
				} else {
					for (PeriodDto period : subPeriods) {
						Object value = period.getPropertyNullSafe(cf);
						if (value == null) {
							// A missing period value is filled with the value at the period start
							// and stored, so isCorrespondingLine compares against it later.
							value = getCfValue(walletOperation, entity, cf, period.getStartDate());
							period.setPropertyNullSafe(cf, value);
						}
						if (value != null) {
							values.add(value);
						}
					}
					// Keyed by CF name, so two inList rows on the same CF keep only the last
					// field.
					inListFilters.put(cf, field);
				}
				// The list can be empty when no period has a value.
				filters.put("inList " + field, new ArrayList<>(values));
			} else {
				Object value = CONSTANT.equalsIgnoreCase(entity) ? cf
						: getCfValue(walletOperation, entity, cf, subPeriods.isEmpty() ? null : subPeriods.get(0).getStartDate());
				filters.put(field, value);
			}
		}
		// Replaced on every call, and it must be set before isCorrespondingLine reads it.
		valoConfig.setInListFilters(inListFilters);
		List<Map<String, Object>> rates = customTableService().list(table, new PaginationConfiguration(filters));
		// rates may be null. The caller treats null the same as an empty list.
		log.debug("rates of {} for {} : {}", table, filters, rates == null ? 0 : rates.size());
		return rates;
	}

	/**
	 * Whether the rate row holds, for each inList filter, the value of the period.
	 */
	public static boolean isCorrespondingLine(PeriodDto period, Map<String, Object> rate, ValoConfigDto valoConfig, WalletOperation walletOperation) {
		for (Map.Entry<String, String> filter : valoConfig.getInListFilters().entrySet()) {
			Object periodValue = period.getPropertyNullSafe(filter.getKey());
			Object rateValue = rate.get(filter.getValue());
			// Values are compared as strings, so a number 5 matches the text "5". A null on either
			// side rejects the row. With no inList filters, every row matches.
			if (periodValue == null || rateValue == null || !Objects.equals(periodValue.toString(), rateValue.toString())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Part of the period that the rate row is valid on, or null when they do not overlap.
	 */
	public static Interval calculateOverlappingInterval(PeriodDto period, Map<String, Object> rate, ValoConfigDto valoConfig) {
		long start = period.getStartDate().getTime();
		long end = period.getEndDate().getTime();
		Date validFrom = (Date) rate.get(RATE_VALID_FROM);
		Date validTo = (Date) rate.get(RATE_VALID_TO);
		if (validFrom != null) {
			start = Math.max(start, validFrom.getTime());
		}
		if (validTo != null) {
			end = Math.min(end, validTo.getTime());
		}
		// For a period from 1 to 10 Jan and a rate valid_to of 5 Jan, the overlap is 1 to 5 Jan. A
		// bound that only touches a non-empty period gives end equal to start and returns null. A
		// zero-length period still accepts its single instant.
		if (end < start || (end == start && period.getEndDate().getTime() != period.getStartDate().getTime())) {
			return null;
		}
		return new Interval(start, end);
	}

	/**
	 * Cuts the period where a version of the CF starts or ends, each piece holding the value in
	 * force on it.
	 */
	private static List<PeriodDto> cutByVersions(PeriodDto period, String cf, List<CustomFieldValue> versions) {
		List<Date> cuts = new ArrayList<>();
		for (CustomFieldValue version : versions) {
			DatePeriod datePeriod = version.getPeriod();
			if (datePeriod == null) {
				continue;
			}
			for (Date date : new Date[] { datePeriod.getFrom(), datePeriod.getTo() }) {
				// Only dates strictly inside the period cut it, and a date seen twice cuts once.
				if (date != null && date.after(period.getStartDate()) && date.before(period.getEndDate()) && !cuts.contains(date)) {
					cuts.add(date);
				}
			}
		}
		cuts.sort(Date::compareTo);
		List<PeriodDto> pieces = new ArrayList<>();
		Date start = period.getStartDate();
		// The end date is added after sorting and is the only entry that is the same object as
		// period.getEndDate(). The identity test below depends on this, since no cut can equal the
		// end.
		cuts.add(period.getEndDate());
		// For a period from 1 to 31 Jan and a version starting 15 Jan, the pieces are 1 to 14 Jan
		// and 15 to 31 Jan.
		for (Date cut : cuts) {
			// A piece ends the day before the next one starts: both ends of a period are priced days.
			PeriodDto piece = new PeriodDto(period, start, cut == period.getEndDate() ? cut : DateUtils.addDays(cut, -1));
			// Each piece holds the value in force at its own start.
			piece.setPropertyNullSafe(cf, valueAt(versions, start));
			pieces.add(piece);
			start = cut;
		}
		return pieces;
	}

	/**
	 * A version without a period applies at every date, and empty values are skipped. The highest
	 * priority wins, and on a tie the first in list order is kept.
	 */
	private static Object valueAt(List<CustomFieldValue> versions, Date date) {
		CustomFieldValue found = null;
		for (CustomFieldValue version : versions) {
			if ((version.getPeriod() == null || version.getPeriod().isCorrespondsToPeriod(date)) && !version.isValueEmpty()
					&& (found == null || priority(version) > priority(found))) {
				found = version;
			}
		}
		return found == null ? null : found.getValue();
	}

	private static int priority(CustomFieldValue value) {
		return value.getPriority() == null ? 0 : value.getPriority();
	}

	private static Object getCfValue(WalletOperation walletOperation, String entity, String cf, Date date) throws BusinessException {
		Object value = valueAt(getCfVersions(walletOperation, entity, cf), date);
		// An empty collection counts as no value. An inList filter then skips it, and an "="
		// filter receives null.
		if (value instanceof Collection && ((Collection<?>) value).isEmpty()) {
			return null;
		}
		return value;
	}

	private static List<CustomFieldValue> getCfVersions(WalletOperation walletOperation, String entity, String cf) throws BusinessException {
		CustomFieldValues values = getCustomFieldValues(walletOperation, entity);
		// An unknown CF, or an entity without CF values, gives an empty list. Periods are then not
		// cut and their values stay null.
		List<CustomFieldValue> versions = values == null || values.getValuesByCode() == null ? null : values.getValuesByCode().get(cf);
		return versions == null ? new ArrayList<>() : versions;
	}

	/**
	 * CF values of the entity related to the wallet operation, by its short name.
	 */
	private static CustomFieldValues getCustomFieldValues(WalletOperation walletOperation, String entity) throws BusinessException {
		Subscription subscription = walletOperation.getSubscription();
		BillingAccount billingAccount = walletOperation.getBillingAccount();
		// When a related entity is missing, this returns null instead of an error. Only an unknown
		// short name throws.
		switch (entity) {
		case "WO":
			return walletOperation.getCfValues();
		case "SUB":
			return subscription == null ? null : subscription.getCfValues();
		case "SE":
			return walletOperation.getServiceInstance() == null ? null : walletOperation.getServiceInstance().getCfValues();
		case "CHI":
			return walletOperation.getChargeInstance() == null ? null : walletOperation.getChargeInstance().getCfValues();
		case "UA":
			return subscription == null || subscription.getUserAccount() == null ? null : subscription.getUserAccount().getCfValues();
		case "OFFER":
			return subscription == null || subscription.getOffer() == null ? null : subscription.getOffer().getCfValues();
		case "BA":
			return billingAccount == null ? null : billingAccount.getCfValues();
		case "CA":
			return billingAccount == null || billingAccount.getCustomerAccount() == null ? null : billingAccount.getCustomerAccount().getCfValues();
		case "CUST":
			return billingAccount == null || billingAccount.getCustomerAccount() == null || billingAccount.getCustomerAccount().getCustomer() == null ? null
					: billingAccount.getCustomerAccount().getCustomer().getCfValues();
		default:
			throw new BusinessException("Erreur interne : Erreur de configuration, Entité Inconnue : " + entity);
		}
	}
}
