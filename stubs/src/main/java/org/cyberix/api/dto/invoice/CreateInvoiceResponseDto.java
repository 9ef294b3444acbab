// Stand-in for the billing platform's answer to an invoice creation through the API: only the members this project uses.
package org.cyberix.api.dto.invoice;

import java.io.Serializable;

public class CreateInvoiceResponseDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long invoiceId;
    private String invoiceNumber;

    public Long getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(Long invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }
}
