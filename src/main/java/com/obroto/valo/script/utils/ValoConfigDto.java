package com.obroto.valo.script.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Valuation configuration of the provider (CF cf_prv_valo_config): by rule name (ONE_VALUE_RULE,
 * MANY_VALUES_RULE, FILTERS, ...), rows separated by '&amp;', each row made of values separated by
 * '|', the first value being the charge code prefix the row applies to ('*' for every charge).
 */
public class ValoConfigDto {

	private Map<String, String> config = new HashMap<>();
	/**
	 * Source of each inList filter, by the CF (or attribute) code: the rate table field for a CF,
	 * "entity|field" for an attribute.
	 */
	private Map<String, String> inListFilters = new HashMap<>();

	public ValoConfigDto(Map<String, String> config) {
		this.config = config;
	}

	public Map<String, String> getConfig() {
		return config;
	}

	public void setConfig(Map<String, String> config) {
		this.config = config;
	}

	public Map<String, String> getInListFilters() {
		return inListFilters;
	}

	public void setInListFilters(Map<String, String> inListFilters) {
		this.inListFilters = inListFilters;
	}

	/**
	 * Rows of the rule that apply to the charge code, each split into its values.
	 */
	public List<String[]> getRows(String rule, String chargeCode) {
		List<String[]> rows = new ArrayList<>();
		String value = config == null ? null : config.get(rule);
		if (StringUtils.isBlank(value)) {
			return rows;
		}
		for (String row : value.split(ObrotoValoConstants.RULES_SPLITTER)) {
			// The splitter is escaped because split takes a regex. The limit -1 keeps trailing
			// empty values, so a row "X|a|" gives three values, the last one empty.
			String[] values = row.trim().split(ObrotoValoConstants.RULE_SPLITTER_ESCAPED, -1);
			String prefix = values[0].trim();
			// Matching is by prefix, so several rows can apply to one charge, and all of them come
			// back in config order. A null charge code only matches '*' rows.
			if ("*".equals(prefix) || (chargeCode != null && chargeCode.startsWith(prefix))) {
				for (int i = 0; i < values.length; i++) {
					values[i] = values[i].trim();
				}
				rows.add(values);
			}
		}
		return rows;
	}

	@Override
	public String toString() {
		return "ValoConfigDto " + config;
	}
}
