package com.cytemex.utils;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.Interval;

import com.obroto.valo.script.utils.PeriodDto;
import com.obroto.valo.script.utils.ValoConfigDto;

/**
 * Holds one rate map matched against a period over their overlapping interval; sumQuantities stays
 * null until set.
 */
public class ValoDto {
	PeriodDto period;
	Map<String, Object> rate;
	Interval overlap;
	ValoConfigDto valoConfig;
	BigDecimal sumQuantities;

	public ValoDto(PeriodDto period, Map<String, Object> rate, Interval overlap, ValoConfigDto valoConfig) {
		super();
		this.period = period;
		this.rate = rate;
		this.overlap = overlap;
		this.valoConfig = valoConfig;
	}



	public PeriodDto getPeriod() {
		return period;
	}



	public void setPeriod(PeriodDto period) {
		this.period = period;
	}



	public Map<String, Object> getRate() {
		return rate;
	}



	public void setRate(Map<String, Object> rate) {
		this.rate = rate;
	}



	public Interval getOverlap() {
		return overlap;
	}



	public void setOverlap(Interval overlap) {
		this.overlap = overlap;
	}



	public ValoConfigDto getValoConfig() {
		return valoConfig;
	}



	public void setValoConfig(ValoConfigDto valoConfig) {
		this.valoConfig = valoConfig;
	}

	public BigDecimal getSumQuantities() {
		return sumQuantities;
	}

	public void setSumQuantities(BigDecimal sumQuantities) {
		this.sumQuantities = sumQuantities;
	}
	
	//Get the value of a property of the rate if the key is available
	public Object getPropertyNullSafe(String name) {
		Object property = null;
		// Returns null for a blank name, a null or empty rate, or an absent key, so callers cannot
		// tell a stored null from a missing key.
		if (StringUtils.isNotBlank(name) && MapUtils.isNotEmpty(rate) && rate.containsKey(name)) {
			property = rate.get(name);
		}
		return property;		
	}
	
	//Get the value of the property from the periodDTO if the key is available in it
		public Object getPeriodPropertyNullSafe(String name) {
			Object property = null;
			// The key is looked up in period and the value is read from period.
			if (StringUtils.isNotBlank(name) && period != null && period.containsKey(name) ) {
				property = period.getPropertyNullSafe(name);
			}
			return property;		
		}
		
		// compare two properties by using a substring on comparison --> (possible to erase parts of the String to only compare pertinent parts)
		public boolean compareStringPartsProperties(String ratePpty, Integer rStart, Integer rEnd, String periodPpty, Integer pStart, Integer pEnd, boolean checkSubstring) {
			boolean res = false;
			// Both casts assume String values; any other type throws ClassCastException.
			String rateValue = (String) getPropertyNullSafe(ratePpty);
			String periodValue = (String) getPeriodPropertyNullSafe(periodPpty);
			if(checkSubstring) {
				// Substring runs only when both bounds are given; a null value or out-of-range
				// bounds throw, e.g. "ABCDE" with 1,3 gives "BC".
				rateValue = (rStart != null && rEnd != null) ? rateValue.substring(rStart, rEnd) : rateValue;
				periodValue = (pStart != null && pEnd != null) ? periodValue.substring(pStart, pEnd) : periodValue;
			}
			
			// Two non-blank values compare exactly; two blank values count as equal; one blank and
			// one not gives false.
			if (StringUtils.isNoneBlank(new CharSequence[] {rateValue,periodValue})) {
				res =  rateValue.equals(periodValue);
			}else if(StringUtils.isBlank(rateValue) && StringUtils.isBlank(periodValue)) {
				res = true;
			}
			
			return res;
		}
		
		//Compare two properties 
		public boolean compareStringProperties(String ratePpty, String periodPpty) {
			return compareStringPartsProperties(ratePpty, null, null, periodPpty, null, null, false);
		}
	
	

}
