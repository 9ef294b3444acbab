/*
 * Pairs a list of per-invoice details with one summary metadata object, exposed through getters as
 * the invoices and metadata JSON properties.
 */
package com.obroto.api.dto.response;

import java.util.ArrayList;
import java.util.List;

public class GetInvoiceDetailsResponseDto {
    /**
     * The list starts empty, so an unfilled response gives an empty array, while metadata stays
     * null until it is set.
     */
    private List<InvoiceDetailsResponseDto> invoices = new ArrayList<>();
    private GetInvoiceDetailsMetadataResponseDto metadata;

    public List<InvoiceDetailsResponseDto> getInvoices() {
        return invoices;
    }

    public void setInvoices(List<InvoiceDetailsResponseDto> invoices) {
        this.invoices = invoices;
    }

    public GetInvoiceDetailsMetadataResponseDto getMetadata() {
        return metadata;
    }

    public void setMetadata(GetInvoiceDetailsMetadataResponseDto metadata) {
        this.metadata = metadata;
    }
}
