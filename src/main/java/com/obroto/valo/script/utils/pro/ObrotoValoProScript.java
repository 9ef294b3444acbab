/*
 * Prices one wallet operation. It takes the period from context overrides or the operation's EDR
 * and may split it into sub-periods. It filters those through ONE_VALUE_RULE and then
 * MANY_VALUES_RULE, and loads the rates for what is left. It builds one ValoDto for each matching
 * rate whose overlap with a sub-period is non-null. Unless the call is flagged as a
 * regularisation, it checks that the overlaps cover every day of the period. The list goes back to
 * the caller under VALO_RESULT in the same context map.
 */
package com.obroto.valo.script.utils.pro;

import com.obroto.valo.script.utils.ObrotoValoScript;
import com.obroto.valo.script.utils.PeriodDto;
import com.obroto.valo.script.utils.ValoConfigDto;
import com.cytemex.utils.ValoDto;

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
import org.cyberix.service.billing.impl.WalletOperationService;
import org.cyberix.service.script.Script;

public class ObrotoValoProScript extends ObrotoValoScript {

	private static final long serialVersionUID = 1L;
	/**
	 * Resolved by name through getServiceInterface when the script instance is created.
	 */
	protected WalletOperationService walletOperationService = (WalletOperationService) getServiceInterface("WalletOperationService");
	
	@Override
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		List<ValoDto> valoResult=new ArrayList<ValoDto>();
		try {
			ObrotoValoProScriptHelper.validateContextParams(methodContext);
			ValoConfigDto valoConfig = ObrotoValoProScriptHelper.validateAndInitializeValoConfig();
			WalletOperation walletOperation = (WalletOperation) methodContext.get(Script.CONTEXT_ENTITY);
			EDR edr = walletOperation.getEdr();

			// Context keys WO_START_DATE and WO_END_DATE, when present, take precedence over the
			// EDR date parameters; the EDR is still read and must be non-null because it is
			// dereferenced in both branches.
			Date dateParam1 = methodContext.containsKey("WO_START_DATE") ? (Date) methodContext.get("WO_START_DATE") : edr.getDateParam1();
			Date dateParam2 = methodContext.containsKey("WO_END_DATE") ? (Date) methodContext.get("WO_END_DATE") : edr.getDateParam2();
			PeriodDto startPeriod = new PeriodDto(dateParam1, dateParam2);

			List<PeriodDto> subPeriods = new ArrayList<>();
			// Only codes starting with CH_AQ_USG_ABO are split with divideByLeapOrNoneLeapYears2;
			// every other code keeps the whole period as a single sub-period.
			if (walletOperation.getCode().startsWith("CH_AQ_USG_ABO")) subPeriods = startPeriod.divideByLeapOrNoneLeapYears2();
			else subPeriods.add(startPeriod);

			//** check ONE_VALUE_RULE */
			subPeriods = ObrotoValoProScriptHelper.checkRule(valoConfig, walletOperation, subPeriods, "ONE_VALUE_RULE");

			//** check MANY_VALUES_RULE */
			subPeriods = ObrotoValoProScriptHelper.checkRule(valoConfig, walletOperation, subPeriods, "MANY_VALUES_RULE");
			
			// CollectionUtils.isEmpty treats null and empty alike, so either fails with
			// ERR_VAL_001 before any matching.
			List<Map<String, Object>> correspondingRates = ObrotoValoProScriptHelper.loadCorrespondingRates(valoConfig, walletOperation, subPeriods);
			if(CollectionUtils.isEmpty(correspondingRates)){
				throw new BusinessException("ERR_VAL_001-Impossible de sélectionner un prix pour cette période");
			}

			Interval overlap;
			boolean atLeastOnePriceFound;

			// A sub-period may produce several ValoDto entries, one per matching rate with a
			// non-null overlap; the first sub-period with none aborts the whole run with
			// ERR_VAL_206, and no partial result is stored.
			for(PeriodDto period:subPeriods) {
				atLeastOnePriceFound = false;
				for (Map<String, Object> rate : correspondingRates) {
					if (ObrotoValoProScriptHelper.isCorrespondingLine(period, rate, valoConfig, walletOperation)) {
						overlap = ObrotoValoProScriptHelper.calculateOverlappingInterval(period, rate, valoConfig);
						if (overlap != null) {
							valoResult.add(new ValoDto(period, rate, overlap, valoConfig));
							atLeastOnePriceFound = true;
						}
					}
				}
				if(!atLeastOnePriceFound) {
					throw new BusinessException("ERR_VAL_206-Aucun Prix déterminé pour : " + period);
				}
			}
				
			// A missing isRegulCacul key means false, so the day-coverage check runs by default.
			boolean isRegulcacul=(boolean) methodContext.getOrDefault("isRegulCacul", false);  
			if(!isRegulcacul){
				checkAllPeriodIfExist(valoResult, dateParam1, dateParam2);
			}
			methodContext.put("VALO_RESULT", valoResult);
		} catch (Exception e) {
			throw new BusinessException(e.getMessage(), e);
		}
	}

	@Override
	protected void setCfValue(Map<String, List<CustomFieldValue>> valuesByCode, String cfK, Object cfv) {
		valuesByCode.put(cfK, new ArrayList<CustomFieldValue>());
		CustomFieldValue cfValue = new CustomFieldValue(cfv);
		valuesByCode.get(cfK).add(cfValue);
	}

	protected void checkAllPeriodIfExist(List<ValoDto> linestoRate, EDR edr) {
		checkAllPeriodIfExist(linestoRate, edr.getDateParam1(), edr.getDateParam2());
	}

	/**
	 * Both ends are truncated to midnight and counted inclusively. For example, 1 to 31 January
	 * gives 31 days. Overlaps of 1–15 and 16–31 add up to 15 + 16 = 31, so the check passes. The
	 * first overlap alone gives 15 < 31 and throws. Overlaps are summed without merging, so the
	 * check fails only when the total falls short.
	 */
	private void checkAllPeriodIfExist(List<ValoDto> linestoRate, Date startDate, Date endDate) {
		Date edrStartDate = DateUtils.setTimeToZero(startDate);
		Date edrEndDate = DateUtils.setTimeToZero(endDate);
		BigDecimal edrPeriod = BigDecimal.valueOf(DateUtils.daysBetween(edrStartDate, edrEndDate) + 1);
		BigDecimal overlapPeriod = BigDecimal.ZERO;
		for(ValoDto valoDto:linestoRate) {
			Interval overlap = valoDto.getOverlap();
			Date overlapStart = DateUtils.setTimeToZero(overlap.getStart().toDate());
			Date overlapEnd = DateUtils.setTimeToZero(overlap.getEnd().toDate());
			overlapPeriod = overlapPeriod.add(BigDecimal.valueOf(DateUtils.daysBetween(overlapStart, overlapEnd)+1));
		}
		if(edrPeriod.intValue() > overlapPeriod.intValue()) {
			throw new BusinessException("ERR_VAL_001-Impossible de sélectionner un prix pour cette période");
		}

	}
}
