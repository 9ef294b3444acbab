package org.cyberix.model;

import java.util.Objects;

import lombok.Data;

/**
 * Document-level data of the report. All values, including dates and rates, are kept as text.
 */
@Data
public class FinancialReportHeader {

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
        // Headers compare equal when the hash of their ten fields matches.
        return (this.hashCode() == comp.hashCode());
    }

	@Override
	public int hashCode() {
		// Every field takes part, so a change to any field also changes the hash of the
		// FinancialReport that holds this header.
		return Objects.hash(companyCode, documentType, documentDate, documentPostingDate, invoiceSales, currencyKey, 
				documentHeaderText, fiscalPeriod, currRate, transRate);
	}

}
