/*
 * Holds the summary totals for an invoice-details response: the invoice count, the line count, and
 * amounts before and after tax, each read and written through plain getters and setters. The
 * @JsonProperty names on the fields rename the matching getter-based properties, so the JSON
 * carries keys such as total_amount_ht rather than totalAmountExcludeTax.
 */
package com.obroto.api.dto.response;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GetInvoiceDetailsMetadataResponseDto {

    /**
     * These fields are primitives that default to 0, so a total that is never set is written as 0,
     * not null.
     */
    @JsonProperty("total_invoices")
    private int totalInvoices;

    @JsonProperty("total_amount_ht")
    private double totalAmountExcludeTax;

    @JsonProperty("total_amount_ttc")
    private double totalAmountIncludeTax;

    @JsonProperty("total_lines")
    private int totalLines;

    public int getTotalInvoices() {
        return totalInvoices;
    }

    public void setTotalInvoices(int totalInvoices) {
        this.totalInvoices = totalInvoices;
    }

    public double getTotalAmountExcludeTax() {
        return totalAmountExcludeTax;
    }

    public void setTotalAmountExcludeTax(double totalAmountExclTax) {
        this.totalAmountExcludeTax = totalAmountExclTax;
    }

    public double getTotalAmountIncludeTax() {
        return totalAmountIncludeTax;
    }

    public void setTotalAmountIncludeTax(double totalAmountIncludeTax) {
        this.totalAmountIncludeTax = totalAmountIncludeTax;
    }

    public int getTotalLines() {
        return totalLines;
    }

    public void setTotalLines(int totalLines) {
        this.totalLines = totalLines;
    }
}
