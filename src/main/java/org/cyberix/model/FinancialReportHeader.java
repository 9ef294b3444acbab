/*
 * Carries the header fields of a financial document, all held as strings, with Lombok supplying
 * accessors and explicit value-based equals and hashCode over every field.
 */
package org.cyberix.model;

import java.util.Objects;

import lombok.Data;

@Data
public class FinancialReportHeader {

    /**
     * Dates and rates are stored as text, so equality compares them character by character: a rate
     * of "1.0" does not match "1.00".
     */
    private String companyCode;
    private String documentType;
    private String documentDate;
    private String documentPostingDate;
    private String invoiceSales;
    private String currencyKey;
    private String documentHeaderText;
    private String fiscalPeriod;
    private String currRate;
    private String transRate;

	@Override
	public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FinancialReportHeader)) {
            return false;
        }
        FinancialReportHeader comp = (FinancialReportHeader) obj;
        // Headers compare equal when their ten fields match.
        return Objects.equals(companyCode, comp.companyCode) && Objects.equals(documentType, comp.documentType)
                && Objects.equals(documentDate, comp.documentDate) && Objects.equals(documentPostingDate, comp.documentPostingDate)
                && Objects.equals(invoiceSales, comp.invoiceSales) && Objects.equals(currencyKey, comp.currencyKey)
                && Objects.equals(documentHeaderText, comp.documentHeaderText) && Objects.equals(fiscalPeriod, comp.fiscalPeriod)
                && Objects.equals(currRate, comp.currRate) && Objects.equals(transRate, comp.transRate);
    }

	@Override
	public int hashCode() {
		// Uses the same ten fields as equals so equal headers hash alike; null fields are accepted
		// by Objects.hash.
		return Objects.hash(companyCode, documentType, documentDate, documentPostingDate, invoiceSales, currencyKey, 
				documentHeaderText, fiscalPeriod, currRate, transRate);
	}

}
