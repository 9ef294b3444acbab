/*
 * Values a wallet operation by pricing its EDR's date span. It validates the context and loads the
 * configuration, then cuts the span from dateParam1 to dateParam2 into leap-year and non-leap-year
 * sub-periods. Those sub-periods are cut again by the one-value rule and then by the many-values
 * rule. Candidate rates are loaded once, and each sub-period gets one ValoDto per matching rate
 * whose interval overlaps it. The list is put into the context under VALO_RESULT. Every exception
 * is rethrown as a BusinessException that keeps the original message.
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
import org.cyberix.service.billing.impl.RatingService;
import org.cyberix.service.billing.impl.WalletOperationService;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;
import org.cyberix.service.script.Script;

public class ObrotoValoScript extends Script {
	private static final long serialVersionUID = 1L;

	protected WalletOperationService walletOperationService = (WalletOperationService) getServiceInterface(
			"WalletOperationService");
	protected RatingService ratingService = (RatingService) getServiceInterface("RatingService");
	protected CustomFieldInstanceService customFieldInstanceService = (CustomFieldInstanceService) getServiceInterface(
			"CustomFieldInstanceService");

	@Override
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		List<ValoDto> valoResult = new ArrayList<>();
		try {
			// Step 1 : init and validate params
			ObrotoValoScriptHelper.validateContextParams(methodContext);
			ValoConfigDto valoConfig = ObrotoValoScriptHelper.validateAndInitializeValoConfig();
			WalletOperation walletOperation = (WalletOperation) methodContext.get(Script.CONTEXT_ENTITY);

			// Step 2 : Decoup
			EDR edr = walletOperation.getEdr();
			Date dateParam1 = edr.getDateParam1();
			Date dateParam2 = edr.getDateParam2();
			PeriodDto startPeriod = new PeriodDto(dateParam1, dateParam2);

			List<PeriodDto> subPeriods = startPeriod.divideByLeapOrNoneLeapYears2();

			// decoup by ONE_VALUE_RULE and MANY_VALUES_RULE
			subPeriods = ObrotoValoScriptHelper.checkRule(valoConfig, walletOperation, subPeriods,
					ObrotoValoConstants.ONE_VALUE_RULE);
			// The many-values rule works on the periods already cut by the one-value rule, so the
			// order of these two calls decides the final boundaries.
			subPeriods = ObrotoValoScriptHelper.checkRule(valoConfig, walletOperation, subPeriods,
					ObrotoValoConstants.MANY_VALUES_RULE);

			List<Map<String, Object>> correspondingRates = ObrotoValoScriptHelper.loadCorrespondingRates(valoConfig,
					walletOperation, subPeriods);

			// If no candidate rate exists at all, the script fails with ERR_VAL_001 before any
			// per-period matching.
			if (CollectionUtils.isEmpty(correspondingRates)) {
				throw new BusinessException(ObrotoValoConstants.ERR_VAL_001);
			}

			boolean atLeastOnePriceFound;
			// A sub-period can receive several results. For example, one that crosses a rate
			// change matches two rates, and each non-null overlap adds a ValoDto.
			for (PeriodDto period : subPeriods) {
				atLeastOnePriceFound = false;
				for (Map<String, Object> rate : correspondingRates) {
					if (ObrotoValoScriptHelper.isCorrespondingLine(period, rate, valoConfig, walletOperation)) {
						Interval overlap = ObrotoValoScriptHelper.calculateOverlappingInterval(period, rate, valoConfig);
						if (overlap != null) {
							valoResult.add(new ValoDto(period, rate, overlap, valoConfig));
							atLeastOnePriceFound = true;
						}
					}
				}
				// A sub-period must get at least one priced overlap. Otherwise the whole valuation
				// fails and no partial result is stored.
				if (!atLeastOnePriceFound) {
					throw new BusinessException(ObrotoValoConstants.ERR_VAL_206 + period);
				}
			}

			// The result is stored only after every sub-period has been priced.
			methodContext.put(ObrotoValoConstants.VALO_RESULT, valoResult);

		} catch (Exception e) {
			// This also wraps the BusinessExceptions thrown above, and because it keeps their
			// message the ERR_VAL code still leads the text.
			throw new BusinessException(e.getMessage(), e);
		}
	}

	/**
	 * Replaces any existing list under the code with a new list holding only the given value.
	 */
	protected void setCfValue(Map<String, List<CustomFieldValue>> valuesByCode, String cfK, Object cfv) {
		valuesByCode.put(cfK, new ArrayList<>());
		CustomFieldValue cfValue = new CustomFieldValue(cfv);
		valuesByCode.get(cfK).add(cfValue);

	}

}
