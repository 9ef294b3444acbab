// Stand-in for the billing platform's GenerateInvoiceResultDto: only the members this project uses.
package org.cyberix.api.dto.billing;

public class GenerateInvoiceResultDto {

    private Long invoiceId;

    public GenerateInvoiceResultDto() {
    }

    public GenerateInvoiceResultDto(Long invoiceId) {
        this.invoiceId = invoiceId;
    }

    public Long getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(Long invoiceId) {
        this.invoiceId = invoiceId;
    }
}
