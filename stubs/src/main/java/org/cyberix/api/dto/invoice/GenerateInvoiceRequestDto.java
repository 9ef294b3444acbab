// Stand-in for the billing platform's GenerateInvoiceRequestDto: only the members this project uses.
package org.cyberix.api.dto.invoice;

import java.util.Date;

public class GenerateInvoiceRequestDto {

    private String targetType;
    private String targetCode;
    private Date invoicingDate;
    private Date lastTransactionDate;
    private Boolean generateXML;
    private Boolean generatePDF;
    private Boolean generateAO;

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getTargetCode() {
        return targetCode;
    }

    public void setTargetCode(String targetCode) {
        this.targetCode = targetCode;
    }

    public Date getInvoicingDate() {
        return invoicingDate;
    }

    public void setInvoicingDate(Date invoicingDate) {
        this.invoicingDate = invoicingDate;
    }

    public Date getLastTransactionDate() {
        return lastTransactionDate;
    }

    public void setLastTransactionDate(Date lastTransactionDate) {
        this.lastTransactionDate = lastTransactionDate;
    }

    public Boolean getGenerateXML() {
        return generateXML;
    }

    public void setGenerateXML(Boolean generateXML) {
        this.generateXML = generateXML;
    }

    public Boolean getGeneratePDF() {
        return generatePDF;
    }

    public void setGeneratePDF(Boolean generatePDF) {
        this.generatePDF = generatePDF;
    }

    public Boolean getGenerateAO() {
        return generateAO;
    }

    public void setGenerateAO(Boolean generateAO) {
        this.generateAO = generateAO;
    }
}
