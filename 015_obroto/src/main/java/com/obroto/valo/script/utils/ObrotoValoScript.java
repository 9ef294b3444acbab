/*
 * Values a wallet operation against rate rows and stores the result in the context under
 * "VALO_RESULT". The operation comes from the context entity, and its date range comes from the
 * context or from its EDR. That range becomes one period, or leap and non-leap year sub-periods
 * for subscription codes. The helper's two rule checks then filter those periods, and the helper
 * loads the matching rates. Each period must pair with at least one matching, overlapping rate,
 * and each pair becomes one ValoDto.
 */
package com.obroto.valo.script.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.joda.time.Interval;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.rating.EDR;
import org.cyberix.service.billing.impl.WalletOperationService;
import org.cyberix.service.script.Script;

public class ObrotoValoScript extends Script {

    private static final long serialVersionUID = 1L;
    /**
     * Looked up by the service's simple class name when the script instance is built.
     */
    protected WalletOperationService walletOperationService = (WalletOperationService) getServiceInterface(WalletOperationService.class.getSimpleName());

    @SuppressWarnings("unchecked")
    @Override
    public void execute(Map<String, Object> methodContext) throws BusinessException {
        // Filled across all periods but only put into the context after every period found a
        // price, so any failure leaves VALO_RESULT unset.
        List<ValoDto> valoResult = new ArrayList<>();

        try {
            // Runs before any context entry is read, so a context the helper rejects fails before
            // the casts below.
            ObrotoValoScriptHelper.validateContextParams(methodContext);

            ValoConfigDto valoConfig = ObrotoValoScriptHelper.validateAndInitializeValoConfig();

            WalletOperation walletOperation = (WalletOperation) methodContext.get(Script.CONTEXT_ENTITY);

            EDR edr = walletOperation.getEdr();

            // Dates given in the context take precedence over the EDR dates
            Date dateParam1 = methodContext.containsKey("WO_START_DATE") ? (Date) methodContext.get("WO_START_DATE") : edr.getDateParam1();
            // containsKey rather than a null check: a key present with a null value gives a null
            // date instead of falling back to the EDR date.
            Date dateParam2 = methodContext.containsKey("WO_END_DATE") ? (Date) methodContext.get("WO_END_DATE") : edr.getDateParam2();

            PeriodDto startPeriod = new PeriodDto(dateParam1, dateParam2);

            List<PeriodDto> subPeriods = new ArrayList<>();
            if (walletOperation.getCode().startsWith("CH_AQ_USG_ABO")) {
                // Subscription charges are split into leap and non-leap year sub-periods
                subPeriods = startPeriod.divideByLeapOrNoneLeapYears2();
            }
            else {
                // Other operation codes keep the whole range as a single period.
                subPeriods.add(startPeriod);
            }

            // Check One value rule for all sub-periods
            subPeriods = ObrotoValoScriptHelper.checkRule(valoConfig, walletOperation, subPeriods, "ONE_VALUE_RULE");

            // Check Many values rule for all sub-periods
            subPeriods = ObrotoValoScriptHelper.checkRule(valoConfig, walletOperation, subPeriods, "MANY_VALUES_RULE");

            List<Map<String, Object>> correspondingRates = ObrotoValoScriptHelper.loadCorrespondingRates(valoConfig, walletOperation, subPeriods);

            // A null or empty rate list fails here with ERR_VAL_001, before any per-period
            // matching.
            if (CollectionUtils.isEmpty(correspondingRates)) {
                throw new BusinessException("ERR_VAL_001-Impossible de sélectionner un prix pour cette période");
            }

            for (PeriodDto period : subPeriods) {
                boolean atLeastOnePriceFound = false;
                // One period can yield several ValoDto, one per rate that matches and overlaps it.
                for (Map<String, Object> rate : correspondingRates) {
                    // calculate valoDto for the period
                    if (ObrotoValoScriptHelper.isCorrespondingLine(period, rate, valoConfig, walletOperation)) {
                        Interval overlap = ObrotoValoScriptHelper.calculateOverlappingInterval(period, rate, valoConfig);
                        if (overlap != null) {
                            valoResult.add(new ValoDto(period, rate, overlap, valoConfig));
                            atLeastOnePriceFound = true;
                        }
                    }
                }
                // A period whose matching rates all had a null overlap also ends here, aborting
                // the whole valuation.
                if (!atLeastOnePriceFound) {
                    throw new BusinessException("ERR_VAL_206-Aucun Prix déterminé pour : " + period);
                }

            }

            methodContext.put("VALO_RESULT", valoResult);

        } catch (Exception e) {
            // Also catches the BusinessExceptions thrown above and rewraps them, keeping their
            // message.
            throw new BusinessException(e.getMessage(), e);
        }
    }

    /**
     * Replaces any existing list for the key with a one-element list; for example, a key holding
     * three values ends up with only the new one.
     */
    protected void setCfValue(Map<String, List<CustomFieldValue>> valuesByCode, String key, Object value) {
        valuesByCode.put(key, new ArrayList<CustomFieldValue>());
        CustomFieldValue cfValue = new CustomFieldValue(value);
        valuesByCode.get(key).add(cfValue);
    }

}
