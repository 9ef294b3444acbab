/*
 * Holds a custom-field code paired with a date, and finds which of an invoice's four dated
 * reminder-letter custom fields holds the latest date. getMaxRelanceDateWithField keeps only the
 * fields whose value is a Date, then wraps the winning code and date in an instance;
 * extractNiveauFromFieldName turns such a code back into its level number.
 */
package com.obroto.relance;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.cyberix.model.billing.Invoice;

public class NiveauRelance {

	private String fieldName;
	private Date date;

	private static final String CF_INV_DATE_COURRIER_RELANCE_NIV1 = "cf_inv_date_courrier_relance_niv1";
	private static final String CF_INV_DATE_COURRIER_RELANCE_NIV2 = "cf_inv_date_courrier_relance_niv2";
	private static final String CF_INV_DATE_COURRIER_RELANCE_NIV3 = "cf_inv_date_courrier_relance_niv3";
	private static final String CF_INV_DATE_COURRIER_RELANCE_NIV4 = "cf_inv_date_courrier_relance_niv4";


	/**
	 * This is an ordinary instance method, not a constructor: it overwrites both fields of an
	 * existing object.
	 */
	public void RelanceResult(String fieldName, Date date) {
		this.fieldName = fieldName;
		this.date = date;
	}

    public NiveauRelance(String fieldName, Date date) {
        this.fieldName = fieldName;
        this.date = date;
    }

	public String getFieldName() {
		return fieldName;
	}

	public Date getDate() {
		return date;
	}


	/**
	 * Returns null for a null invoice or when no field holds a Date. Ties between equal dates are
	 * settled by HashMap iteration order.
	 */
	public static NiveauRelance getMaxRelanceDateWithField(Invoice inv) {
		if (inv == null) return null;

		Map<String, Date> relanceMap = new HashMap<>();

		// Collecte des dates de relance s'il y en a
		putIfDateNotNull(relanceMap, CF_INV_DATE_COURRIER_RELANCE_NIV1, inv.getCfValue(CF_INV_DATE_COURRIER_RELANCE_NIV1));
		putIfDateNotNull(relanceMap, CF_INV_DATE_COURRIER_RELANCE_NIV2, inv.getCfValue(CF_INV_DATE_COURRIER_RELANCE_NIV2));
		putIfDateNotNull(relanceMap, CF_INV_DATE_COURRIER_RELANCE_NIV3, inv.getCfValue(CF_INV_DATE_COURRIER_RELANCE_NIV3));
		putIfDateNotNull(relanceMap, CF_INV_DATE_COURRIER_RELANCE_NIV4, inv.getCfValue(CF_INV_DATE_COURRIER_RELANCE_NIV4));

		// Recherche de la CF avec la date maximale
		return relanceMap.entrySet().stream()
				.max(Map.Entry.comparingByValue())
				.map(e -> new NiveauRelance(e.getKey(), e.getValue()))
				.orElse(null);
	}

	/**
	 * The greedy pattern strips everything up to the last "niv", so
	 * "cf_inv_date_courrier_relance_niv3" gives 3. A null code, a code without "niv", or a
	 * non-numeric suffix gives -1.
	 */
	public static int extractNiveauFromFieldName(String fieldName) {
		if (fieldName == null || !fieldName.contains("niv")) return -1;
		try {
			return Integer.parseInt(fieldName.replaceAll(".*niv", ""));
		} catch (NumberFormatException e) {
			return -1;
		}
	}


	/**
	 * Null and non-Date values are skipped, so only real dates compete for the maximum.
	 */
	private static void putIfDateNotNull(Map<String, Date> map, String key, Object value) {
		if (value instanceof Date) {
			map.put(key, (Date) value);
		}
	}
}
