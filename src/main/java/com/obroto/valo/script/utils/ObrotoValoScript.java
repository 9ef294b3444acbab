/*
 * Base valuation script: reads the wallet operation from the context, builds a period from
 * WO_START_DATE and WO_END_DATE or the EDR dates, splits it by leap year for "CH_AQ_USG_ABO"
 * codes, and reshapes it through ONE_VALUE_RULE then MANY_VALUES_RULE. Rates loaded by
 * ObrotoValoScriptHelper are then matched to each sub-period, and every match with a non-null
 * overlap becomes a ValoDto line stored under "VALO_RESULT". Subclasses may override execute and
 * setCfValue and reuse the two service fields.
 */
package com.obroto.valo.script.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.joda.time.Interval;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.rating.EDR;
import org.cyberix.service.billing.impl.WalletOperationService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.script.Script;

import com.cytemex.utils.ValoDto;

public class ObrotoValoScript extends Script {
	private static final long serialVersionUID = 1L;
	/**
	 * Both services are looked up once per instance at construction, the first through the
	 * inherited getServiceInterface and the second through EjbUtils.
	 */
	protected WalletOperationService walletOperationService = (WalletOperationService) getServiceInterface(
			WalletOperationService.class.getSimpleName());;
	protected CustomTableService customTableService = (CustomTableService) EjbUtils
			.getServiceInterface(CustomTableService.class.getSimpleName());;
	/**
	 * The wallet operation must be in the context under Script.CONTEXT_ENTITY; helper validation
	 * runs first, and any failure is rethrown as a BusinessException.
	 */
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		List<ValoDto> valoResult = new ArrayList<>();
		try {
			// 1- VALIDATE PARAMETERS AND INITIALIZE CONFIGURATION
			ObrotoValoScriptHelper.validateContextParams(methodContext);
			ValoConfigDto valoConfig = ObrotoValoScriptHelper.validateAndInitializeValoConfig();

			WalletOperation walletOperation = (WalletOperation) methodContext.get(Script.CONTEXT_ENTITY);
			EDR edr = walletOperation.getEdr();

			// 2- GET START PERIOD
			Date dateParam1 = methodContext.containsKey("WO_START_DATE")
					? (Date) methodContext.get("WO_START_DATE")
					: edr.getDateParam1();
			Date dateParam2 = methodContext.containsKey("WO_END_DATE")
					? (Date) methodContext.get("WO_END_DATE")
					: edr.getDateParam2();

			PeriodDto startPeriod = new PeriodDto(dateParam1, dateParam2);
			// 3- DIVIDE THE START PERIOD TO SUB PERIODS BY LEAP OR NONE_LEAP YEAR
			List<PeriodDto> subPeriods = new ArrayList<>();
			if (walletOperation.getCode().startsWith("CH_AQ_USG_ABO")) {
				subPeriods = startPeriod.divideByLeapOrNoneLeapYears2();
			} else {
				subPeriods.add(startPeriod);
			}
			subPeriods = ObrotoValoScriptHelper.checkRule(valoConfig, walletOperation, subPeriods,
					"ONE_VALUE_RULE");
			subPeriods = ObrotoValoScriptHelper.checkRule(valoConfig, walletOperation, subPeriods,
					"MANY_VALUES_RULE");

			// 5- LOAD PRICING DATA
			List<Map<String, Object>> correspondingRates = ObrotoValoScriptHelper.loadCorrespondingRates(valoConfig,
					walletOperation, subPeriods);
			// With no rates at all the run fails with ERR_VAL_001 before any matching.
			if (CollectionUtils.isEmpty(correspondingRates)) {
				throw new BusinessException(
						"ERR_VAL_001-Impossible de sélectionner un prix pour cette période");
			}

			// A sub-period may collect several lines, one per matching rate with an overlap; the
			// first sub-period with no line aborts with ERR_VAL_206.
			for (PeriodDto period : subPeriods) {
				boolean atLeastOnePriceFound = false;
				for (Map<String, Object> rate : correspondingRates) {
					if (ObrotoValoScriptHelper.isCorrespondingLine(period, rate, valoConfig, walletOperation)) {
						Interval overlap = ObrotoValoScriptHelper.calculateOverlappingInterval(period, rate,
								valoConfig);
						if (overlap != null) {
							valoResult.add(new ValoDto(period, rate, overlap, valoConfig));
							atLeastOnePriceFound = true;
						}
					}
				}
				if (!atLeastOnePriceFound) {
					throw new BusinessException("ERR_VAL_206-Aucun Prix déterminé pour : " + period);
				}
			}
			// No check is made here that the overlaps cover every day of the period.
			methodContext.put("VALO_RESULT", valoResult);
		
		} catch (Exception e) {
			throw new BusinessException(e.getMessage(), e);
		}
	}
	/**
	 * Replaces any existing list under cfK with a new list holding only this value.
	 */
	protected void setCfValue(Map<String, List<CustomFieldValue>> valuesByCode, String cfK, Object cfv) {
		valuesByCode.put(cfK, new ArrayList<>());
		CustomFieldValue cfValue = new CustomFieldValue(cfv);
		valuesByCode.get(cfK).add(cfValue);
	}
}
