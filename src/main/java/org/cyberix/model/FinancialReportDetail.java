/*
 * Holds one detail line of a financial document as text fields plus a BigDecimal amount, with a
 * copy constructor and value equality. Equality and hashing both go through getAmountInDocument,
 * so amounts are compared as two-decimal text rather than as BigDecimal values: 10.5 and 10.50
 * match, as do 10.999 and 10.99, while a null amount gives "0" and does not match a zero amount,
 * which gives "0.00".
 */
package org.cyberix.model;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class FinancialReportDetail {

    private String lineNumber;
    private String postingKey;
    private String glAccount;
    private BigDecimal amount;
    private String vatCode;
    private String costCenter;
    private String internOrder;
    private String profitCenter;
    private String assignment;
    private String itemText;
    private String customer;
    private String article;
    private String salesOrder;
    private String contractNumber;

	@Override
	public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FinancialReportDetail)) {
            return false;
        }
        FinancialReportDetail comp = (FinancialReportDetail) obj;
        // Equality is decided by comparing all fields, the amount as its formatted text.
        return Objects.equals(lineNumber, comp.lineNumber) && Objects.equals(postingKey, comp.postingKey)
                && Objects.equals(glAccount, comp.glAccount)
                && Objects.equals(this.getAmountInDocument(), comp.getAmountInDocument())
                && Objects.equals(vatCode, comp.vatCode) && Objects.equals(costCenter, comp.costCenter)
                && Objects.equals(internOrder, comp.internOrder) && Objects.equals(profitCenter, comp.profitCenter)
                && Objects.equals(assignment, comp.assignment) && Objects.equals(itemText, comp.itemText)
                && Objects.equals(customer, comp.customer) && Objects.equals(article, comp.article)
                && Objects.equals(salesOrder, comp.salesOrder) && Objects.equals(contractNumber, comp.contractNumber);
    }

	@Override
	public int hashCode() {
		// Hashes the same formatted amount that equals compares, so details that compare equal
		// also get the same hash.
		return Objects.hash(lineNumber, postingKey, glAccount, this.getAmountInDocument(), vatCode, costCenter, internOrder, profitCenter,
				assignment, itemText, customer, article, salesOrder, contractNumber);
	}

    public FinancialReportDetail(FinancialReportDetail financialReportDetail) {
        // A null source leaves every field null, as the no-argument constructor does.
        if(financialReportDetail != null){
                lineNumber = financialReportDetail.lineNumber;
                postingKey = financialReportDetail.postingKey;
                glAccount = financialReportDetail.glAccount;
                // The amount reference is shared with the source; BigDecimal is immutable, so
                // replacing either object's amount through its setter does not affect the other.
                amount = financialReportDetail.amount;
                vatCode = financialReportDetail.vatCode;
                costCenter = financialReportDetail.costCenter;
                internOrder = financialReportDetail.internOrder;
                profitCenter = financialReportDetail.profitCenter;
                assignment = financialReportDetail.assignment;
                itemText = financialReportDetail.itemText;
                customer = financialReportDetail.customer;
                article = financialReportDetail.article;
                salesOrder = financialReportDetail.salesOrder;
                contractNumber = financialReportDetail.contractNumber;
        }
    }

    public String getAmountInDocument(){
		// FLOOR rounds toward negative infinity, so 2.349 becomes "2.34" and -2.341 becomes
		// "-2.35"; values with fewer decimals are padded, so 7 becomes "7.00".
		return amount == null ? "0" : amount.setScale(2, RoundingMode.FLOOR).toPlainString();
	}
}
