/*
 * Prices a wallet operation over a date period and stores the priced pieces in the context under
 * "VALO_RESULT". The period comes from WO_START_DATE and WO_END_DATE in the context, falling back
 * to the EDR's two date parameters; operations whose code starts with "CH_AQ_USG_ABO" are split by
 * leap or non-leap year, others stay whole. The sub-periods pass through ONE_VALUE_RULE then
 * MANY_VALUES_RULE before rates are loaded and matched to them. Compared with the base script it
 * also logs periods and rates and, unless isRegulCacul is true, checks that the matched overlaps
 * cover every day of the period.
 */
package com.obroto.valo.script.utils.pro;

import com.obroto.valo.script.utils.ObrotoValoScript;
import com.obroto.valo.script.utils.PeriodDto;
import com.obroto.valo.script.utils.ValoConfigDto;
import com.obroto.valo.script.utils.ValoDto;

import java.math.BigDecimal;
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
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.script.Script;

/**
 * Keeps the inherited service fields and replaces execute with a variant that adds logging and a
 * day-coverage check.
 */
public class ObrotoValoProScript extends ObrotoValoScript {

	private static final long serialVersionUID = 1L;

	@Override
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		List<ValoDto> valoResult = new ArrayList<>();
		// Every step sits in this try, so any exception, including a ClassCastException from a
		// wrongly typed context value, leaves as a BusinessException carrying the original
		// message.
		try {
			// 1- VALIDATE PARAMETERS AND INITIALIZE CONFIGURATION
			ObrotoValoProScriptHelper.validateContextParams(methodContext);
			ValoConfigDto valoConfig = ObrotoValoProScriptHelper.validateAndInitializeValoConfig();

			WalletOperation walletOperation = (WalletOperation) methodContext.get(Script.CONTEXT_ENTITY);
			EDR edr = walletOperation.getEdr();

			// 2- GET START PERIOD
			Date dateParam1 = methodContext.containsKey("WO_START_DATE")
					? (Date) methodContext.get("WO_START_DATE")
					: edr.getDateParam1();
			// Presence is tested with containsKey, so a key mapped to null yields a null date
			// instead of the EDR fallback.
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

			// The rules run in this order and each receives the list returned by the previous
			// call, so MANY_VALUES_RULE sees the periods already reshaped by ONE_VALUE_RULE.
			subPeriods = ObrotoValoProScriptHelper.checkRule(valoConfig, walletOperation, subPeriods,
					"ONE_VALUE_RULE");
			subPeriods = ObrotoValoProScriptHelper.checkRule(valoConfig, walletOperation, subPeriods,
					"MANY_VALUES_RULE");
			
			for(PeriodDto period : subPeriods) {
				log.info("period : {}",period.toString());
			}

			// 5- LOAD PRICING DATA
			List<Map<String, Object>> correspondingRates = ObrotoValoProScriptHelper.loadCorrespondingRates(valoConfig,
					walletOperation, subPeriods);
			log.info("correspondingRates : {}",correspondingRates);
			if (CollectionUtils.isEmpty(correspondingRates)) {
				throw new BusinessException("ERR_VAL_001-Impossible de sélectionner un prix pour cette période");
			}

			// A sub-period can yield several ValoDto lines, one per matching rate with a non-null
			// overlap; the first sub-period with none aborts the whole run with ERR_VAL_206.
			for (PeriodDto period : subPeriods) {
				boolean atLeastOnePriceFound = false;
				for (Map<String, Object> rate : correspondingRates) {
					if (ObrotoValoProScriptHelper.isCorrespondingLine(period, rate, valoConfig, walletOperation)) {
						Interval overlap = ObrotoValoProScriptHelper.calculateOverlappingInterval(period, rate,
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
			// An absent key means false, so the coverage check runs by default; a present value
			// must be a Boolean for the cast.
			boolean isRegulcacul= (boolean) methodContext.getOrDefault("isRegulCacul", false);
			if(!isRegulcacul) {
				checkAllPeriodIfExist(valoResult, dateParam1, dateParam2);
			}
			
			// Reached only after all checks pass, so a failed run never writes VALO_RESULT.
			methodContext.put("VALO_RESULT", valoResult);

		} catch (Exception e) {
			throw new BusinessException(e.getMessage(), e);
		}
	}

	/**
	 * Any list already stored under cfK is replaced by a new list holding just this one value.
	 */
	@Override
	protected void setCfValue(Map<String, List<CustomFieldValue>> valuesByCode, String cfK, Object cfv) {
		valuesByCode.put(cfK, new ArrayList<>());
		CustomFieldValue cfValue = new CustomFieldValue(cfv);
		valuesByCode.get(cfK).add(cfValue);
	}	
	
	/**
	 * Uses the EDR dates directly, so WO_START_DATE and WO_END_DATE overrides from the context
	 * play no part here.
	 */
	protected void checkAllPeriodIfExist(List<ValoDto> linestoRate,EDR edr) {
		checkAllPeriodIfExist(linestoRate, edr.getDateParam1(), edr.getDateParam2());
	}

	private void checkAllPeriodIfExist(List<ValoDto> linestoRate, Date startDate, Date endDate) {
		Date edrStartDate = DateUtils.setTimeToZero(startDate);
		Date edrEndDate = DateUtils.setTimeToZero(endDate);
		// Times are cut to midnight and the +1 counts both end days: if daysBetween gives 30 for 1
		// to 31 January, the period counts 31 days.
		BigDecimal edrPeriod = BigDecimal.valueOf(DateUtils.daysBetween(edrStartDate, edrEndDate) + 1);
		BigDecimal overlapPeriod = BigDecimal.ZERO;
		// Each overlap adds its own inclusive day count, so two overlaps sharing a boundary day
		// count it twice; overlaps of 10 and 20 days sum to 30.
		for(ValoDto valoDto : linestoRate) {
			Interval overlap = valoDto.getOverlap();
			Date overlapStart = DateUtils.setTimeToZero(overlap.getStart().toDate());
			Date overlapEnd = DateUtils.setTimeToZero(overlap.getEnd().toDate());
			overlapPeriod = overlapPeriod.add(BigDecimal.valueOf(DateUtils.daysBetween(overlapStart, overlapEnd) + 1));
		}
		// Fails only when the summed overlap days fall short, so the 30 days above against a
		// 31-day period throw ERR_VAL_001.
		if(edrPeriod.intValue() > overlapPeriod.intValue()) {
			throw new BusinessException("ERR_VAL_001-Impossible de sélectionner un prix pour cette période");
		}
	}
}
