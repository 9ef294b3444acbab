/*
 * Pairs one rate map with a period, the Joda interval where the two overlap and the valuation
 * configuration, and adds a quantity total that callers set on their own. Every field is
 * package-visible and can be changed through its setter, and the constructor keeps the given
 * references as they are.
 */
package com.oc.valo.script.utils;

import java.math.BigDecimal;
import java.util.Map;

import org.joda.time.Interval;

/**
 * One rate line matched against a period, over their overlapping interval.
 */
public class ValoDto {
	PeriodDto period;
	Map<String, Object> rate;
	Interval overlap;
	ValoConfigDto valoConfig;
	/**
	 * Stays null after construction; only setSumQuantities fills it.
	 */
	BigDecimal sumQuantities;

	public ValoDto(PeriodDto period, Map<String, Object> rate, Interval overlap, ValoConfigDto valoConfig) {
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

	@Override
	public String toString() {
		// Leaves out valoConfig and sumQuantities, so two objects that differ only in those fields
		// print the same.
		return "ValoDto [period=" + period + ", rate=" + rate + ", overlap=" + overlap + "]";
	}
}
