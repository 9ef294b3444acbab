/*
 * Prices a wallet operation over its billing period, and offers helpers for custom field lookups,
 * tax assignment, coefficient queries and date arithmetic. execute reads the wallet operation from
 * the script context and builds either one period or several sub-periods. It narrows them through
 * the two configured rules, loads candidate rates, and stores one ValoDto per matching rate and
 * overlap under the VALO_RESULT context key. The helpers share the three services looked up when
 * the script is created, and the native queries run through the custom table service's entity
 * manager.
 */
package com.oc.valo.script.utils;

import javax.persistence.NoResultException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.ValidationException;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.rating.EDR;
import org.cyberix.service.billing.impl.WalletOperationService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.script.Script;
import org.cyberix.service.tax.TaxMappingService;

@SuppressWarnings("resource")
public class OcValoScript  extends Script {

    private static final long serialVersionUID = 1L;

    /**
     * Services are resolved by their simple class name when the instance is built; being
     * transient, they are left out of serialization.
     */
    protected final transient WalletOperationService walletOperationService = (WalletOperationService) getServiceInterface(
        WalletOperationService.class.getSimpleName());
        private final transient TaxMappingService taxMappingService = (TaxMappingService) getServiceInterface(TaxMappingService.class.getSimpleName());
    private final transient CustomTableService customTableService = (CustomTableService) getServiceInterface(CustomTableService.class.getSimpleName());

    @Override
    public void execute(Map<String, Object> methodContext) throws BusinessException {
        List<ValoDto> valoResult = new ArrayList<>();
        try {
            OcValoScriptHelper.validateContextParams(methodContext);
			ValoConfigDto valoConfig = OcValoScriptHelper.validateAndInitializeValoConfig();
            WalletOperation walletOperation = (WalletOperation) methodContext.get(Script.CONTEXT_ENTITY);
            EDR edr = walletOperation.getEdr();
            // Dates de la périodicité
            Date dateParam1 = methodContext.containsKey("WO_START_DATE") ? (Date) methodContext.get("WO_START_DATE") : edr.getDateParam1();
            Date dateParam2 = methodContext.containsKey("WO_END_DATE") ? (Date) methodContext.get("WO_END_DATE") : edr.getDateParam2();
            PeriodDto startPeriod = new PeriodDto(dateParam1, dateParam2);
            List<PeriodDto> subPeriods = new ArrayList<>();
            // Only codes starting with CH_OC_USG_ABO are split into sub-periods; any other
            // operation is priced as a single period.
            if (walletOperation.getCode().startsWith("CH_OC_USG_ABO")) {
                subPeriods = startPeriod.divideByLeapOrNoneLeapYears2();
            } else {
                subPeriods.add(startPeriod);
            }

			// 01 ONE_VALUE case
			subPeriods = OcValoScriptHelper.checkRule(valoConfig, walletOperation, subPeriods, "ONE_VALUE_RULE");
			// 02 MANY_VALUES case
			subPeriods = OcValoScriptHelper.checkRule(valoConfig, walletOperation, subPeriods, "MANY_VALUES_RULE");

			// Rates are loaded once for all sub-periods; an empty result stops pricing before any
			// period is examined.
			List<Map<String, Object>> correspondingRates = OcValoScriptHelper.loadCorrespondingRates(valoConfig, walletOperation, subPeriods);
            if (CollectionUtils.isEmpty(correspondingRates)) {
                throw new BusinessException("ERR_VAL_001-Impossible de sélectionner un prix pour cette période");
            }

			for (PeriodDto period : subPeriods) {
				boolean atLeastOnePriceFound = false;
				for (Map<String, Object> rate : correspondingRates) {
					// 4 : 01 ONLY_ONE_VALUE_CASE & 02 MANY_VALUES_CASE
					if(OcValoScriptHelper.isCorrespondingLine(period, rate, valoConfig, walletOperation)) {
						// A rate that matches but yields no overlap adds nothing and does not
						// count as a found price.
						Interval overlap = OcValoScriptHelper.calculateOverlappingInterval(period, rate, valoConfig);
						if (overlap != null) {
							valoResult.add(new ValoDto(period, rate, overlap, valoConfig));
							atLeastOnePriceFound = true;
						}
					}
				}

				// The period must be fully covered by the found prices
				Optional<DateTime> lastOverlapDateEnd = valoResult.stream().map(valo -> valo.getOverlap().getEnd())
						.max((d1, d2) -> d1.compareTo(d2));
				// The latest end is taken over every ValoDto collected so far, including those of
				// earlier periods. The check fails only when the period ends after that date: for
				// a period ending 31 December whose latest overlap ends 30 June, both tests are
				// true and the flag is reset.
				if (lastOverlapDateEnd.isPresent() && !period.getEndDate().before(lastOverlapDateEnd.get().toDate())
						&& !period.getEndDate().equals(lastOverlapDateEnd.get().toDate())) {
					atLeastOnePriceFound = false;
				}

				if (!atLeastOnePriceFound) {
					throw new BusinessException("ERR_VAL_206-Aucun Prix déterminé pour : " + period);
				}
			}

			// The list is published only after every sub-period has passed the coverage check.
			methodContext.put("VALO_RESULT", valoResult);
        } catch (Exception e) {
            // Any exception, including the BusinessExceptions thrown above, is rewrapped, and its
            // own message becomes the new message.
            throw new BusinessException(e.getMessage(), e);
        }
    }

    /**
     * Replaces any existing values for the code with a new list holding one CustomFieldValue built
     * from cfv.
     */
    protected void setCfValue(Map<String, List<CustomFieldValue>> valuesByCode, String cfK, Object cfv) {
        valuesByCode.put(cfK, new ArrayList<>());
        CustomFieldValue cfValue = new CustomFieldValue(cfv);
        valuesByCode.get(cfK).add(cfValue);
    }

    /**
     * Returns null when the code has no values; otherwise returns the value whose period is
     * greatest under DatePeriod's natural order. The orElseThrow branch cannot run, because the
     * list was checked as non-empty.
     */
    protected CustomFieldValue getCfValue(Subscription entity, String codeCfValue) {
        CustomFieldValue cfValue = null;

        final CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();
        final List<CustomFieldValue> values = customFieldValues.getValuesByCode().get(codeCfValue);

        if (CollectionUtils.isNotEmpty(values)) {
            cfValue = values.stream()
                .max(Comparator.comparing(CustomFieldValue::getPeriod))
                .orElseThrow(NoSuchElementException::new); // should not append
        }
        return cfValue;
    }

    /**
     * Retourne le CustomFieldValue du CF passé en parametre il doit avoir qu'un seule version pour valoir que l'edr -> le eventDate de l'edr
     *
     * @param subscription La subscription sur lequelle se trouve le CF multi-version
     * @param customFieldCode Le nom du CF ex CF_BK_COFFCOR
     * @param edr L'edr (doit valoir avec son eventDate la version du CF raltive à l'EDR)
     */
    protected CustomFieldValue getCfValueByVersion(Subscription subscription, String customFieldCode, EDR edr) throws BusinessException {
        // When several versions contain the event date, the loop keeps the last one in list order.
        // An unknown code returns null, while a known code with no matching version throws.
        CustomFieldValue cfValue = null;

        final List<CustomFieldValue> customFieldValues = subscription.getCfValuesNullSafe().getValuesByCode().get(customFieldCode);
        if (customFieldValues == null) {
            return null;
        }

        for (CustomFieldValue customFieldValue : customFieldValues) {

            final DatePeriod versionPeriod = customFieldValue.getPeriod();

            if (versionPeriod.isCorrespondsToPeriod(edr.getEventDate())) {
                cfValue = customFieldValue;
            }
        }

        if (cfValue != null) {
            return cfValue;
        }

        // shouldn't happen
        throw new BusinessException("L'event date de l'edr " + edr.getId() + " n'est pas comprise sur aucune version du coef " + customFieldCode);
    }

     /**
      * Acts only when no tax is set, so a second call leaves the tax and dates untouched. Besides
      * the tax fields, it sets the operation dates: a GAZ EDR gives its two date parameters, while
      * any other EDR gives a one-hour window from the event date, such as 10:00 to 11:00.
      */
     protected void includeTaxes(WalletOperation walletOperation) {
         if (walletOperation.getTax() == null) {
             TaxMappingService.TaxInfo taxInfo = taxMappingService.determineTax(walletOperation);
             if (taxInfo == null) {
                 throw new BusinessException(
                     "No tax found for the chargeInstance " + walletOperation.getChargeInstance().getCode());
             }

             walletOperation.setTaxClass(taxInfo.taxClass);
             walletOperation.setTax(taxInfo.tax);
             walletOperation.setTaxPercent(taxInfo.tax.getPercent());

             EDR edr = walletOperation.getEdr();

             // Without an EDR, the tax is still assigned but the operation dates are not changed.
             if(edr != null) {
                 if("GAZ".equalsIgnoreCase(edr.getParameter1())){
                     walletOperation.setStartDate(edr.getDateParam1());
                     walletOperation.setEndDate(edr.getDateParam2());
                 }else {
                     walletOperation.setStartDate(edr.getEventDate());
                     walletOperation.setEndDate(addDate(edr.getEventDate(),1,"HH"));
                 }
             }
         }
     }

    protected BigDecimal getFeegValue(String param1, String profile, Date dateParam1, String typeFee) {
        // Selects the enabled row with the most recent valid_from on or before dateParam1; limit 1
        // keeps getSingleResult from seeing several rows.
        String query = "select value from VET_COEF_FEE where enable = 1 and type_fee = :typeFee and type_profil = :profile and type_energie = :param1 and valid_from <= :dateParam1 order by valid_from DESC limit 1";
        try {
            return (BigDecimal) customTableService.getEntityManager().createNativeQuery(query).setParameter("dateParam1", dateParam1).setParameter("param1", param1).setParameter("typeFee", typeFee).setParameter("profile", profile).getSingleResult();
        } catch (NoResultException e) {
            // The error code is built from the fee type, so a typeFee of X gives ERROR_MISSED_X.
            throw new BusinessException("ERROR_MISSED_" + typeFee);
        }
    }

    protected BigDecimal getPrixSpotG(Date eventDate) {
        // Validity is half-open: a row applies from valid_from inclusive to valid_to exclusive, so
        // an event exactly at valid_to is not matched by that row.
        String query = "select value from VET_Prix_SPOTG where enable = 1 and valid_from <= :eventDate and :eventDate < valid_to";

        List coefList = customTableService.getEntityManager().createNativeQuery(query)
                .setParameter("eventDate", eventDate).getResultList();

        // Exactly one enabled row must cover the date; finding none or finding several raises a
        // distinct ValidationException code.
        if (coefList.isEmpty()) {
            throw new ValidationException("ERROR_MISSED_PRIX_SPOTG");
        } else if (coefList.size() > 1) {
            throw new ValidationException("ERROR_FOUND_MULTIPLE_PRIX_SPOTG");
        } else {
            return (BigDecimal) coefList.get(0);
        }
    }

    /**
     * Returns true when the value or its double is absent, and false when the double converts to
     * BigDecimal through its string form. Any exception raised along the way becomes a
     * ValidationException.
     */
    public boolean verifyIfCfIsNullOrEmpty(CustomFieldValue cfValue) {
        try {
            // Utilise Optional pour vérifier si cfValue est null et si sa valeur est un double
            boolean empty = Optional.ofNullable(cfValue).map(CustomFieldValue::getDoubleValue).map(BigDecimal::valueOf)
                    .isEmpty();
            if (empty) {
                return true;
            } else {
                new BigDecimal(cfValue.getDoubleValue().toString());
                return false;
            }
        } catch (Exception e) {
            // Avec récupéré une autre valeur au lieu d'un double
            throw new ValidationException("can not cast customFieldValue : '" + cfValue + "' to BigDecimal");
        }

    }

    /**
     * Returns null for a null date, a null unit or an unrecognised unit. Arithmetic uses a
     * Calendar in the default time zone, and month or year steps clamp to the end of shorter
     * months, so 31 January plus 1 MM gives the last day of February.
     */
    public static Date addDate(Date date, int amount, String dateType) {
        if (date == null || dateType == null) {
            return null;
        }
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Unit matching depends on case: yyyy, dd, ss and SSS ignore case, while MM (months), HH
        // (hours) and mm (minutes) must match exactly, which keeps months and minutes apart.
        if (dateType.equalsIgnoreCase("yyyy")) {
            calendar.add(Calendar.YEAR, amount);
        } else if (dateType.equals("MM")) {
            calendar.add(Calendar.MONTH, amount);
        } else if (dateType.equalsIgnoreCase("dd")) {
            calendar.add(Calendar.DAY_OF_MONTH, amount);
        } else if (dateType.equals("HH")) {
            calendar.add(Calendar.HOUR, amount);
        } else if (dateType.equals("mm")) {
            calendar.add(Calendar.MINUTE, amount);
        } else if (dateType.equalsIgnoreCase("ss")) {
            calendar.add(Calendar.SECOND, amount);
        } else if (dateType.equalsIgnoreCase("SSS")) {
            calendar.add(Calendar.MILLISECOND, amount);
        } else {
            return null;
        }
        return calendar.getTime();
    }
}
