/*
 * Holds an error returned through a Mulesoft call: a code, which postMulesoftInvoice passes as the
 * record status, a message for the job report, and one for the database.
 */
package com.obroto.mulesoft;

public class EInvoiceErrorResponseDto {
    private String code;
    private String reportMessage;
    private String bddMessage;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getReportMessage() {
        return reportMessage;
    }

    public void setReportMessage(String reportMessage) {
        this.reportMessage = reportMessage;
    }

    public String getBddMessage() {
        return bddMessage;
    }

    public void setBddMessage(String bddMessage) {
        this.bddMessage = bddMessage;
    }
}
