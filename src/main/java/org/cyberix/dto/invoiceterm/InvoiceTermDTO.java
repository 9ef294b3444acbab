package org.cyberix.dto.invoiceterm;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.math.BigInteger;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * Lombok generates getters and the remaining accessors; the setters below are written by hand so
 * they return this for chaining.
 */
@Data
public class InvoiceTermDTO {

    @JsonProperty("invoiceId")
    private BigInteger id; // ID of the current invoice
    @JsonProperty("invoiceLastTransactionDate")
    private LocalDateTime lastTransactionDate; // last date of transaction of the current invoice
    @JsonProperty("csvHeader")
    private String[] csvHeader; // CSV header columns of the current invoice

    // Builds the DTO from its JSON form, where the date is given in epoch milliseconds
    @JsonCreator
    public static InvoiceTermDTO create(
            @JsonProperty("invoiceId") String id,
            @JsonProperty("invoiceLastTransactionDate") long lastTransactionDateTimestamp,
            @JsonProperty("csvHeader") String[] csvHeader) {
        InvoiceTermDTO dto = new InvoiceTermDTO();
        dto.setId(new BigInteger(id));

        // The timestamp is a primitive long, so an absent date becomes 0, the epoch start, rather
        // than null.
        Instant instant = Instant.ofEpochMilli(lastTransactionDateTimestamp);
        // Converted with the server's default time zone, so the same timestamp gives a different
        // local date and time on hosts in other zones.
        LocalDateTime localDateTime = instant.atZone(ZoneId.systemDefault()).toLocalDateTime();

        dto.setLastTransactionDate(localDateTime);
        // The array is stored as received, not copied, so later changes to it are visible through
        // the DTO.
        dto.setCsvHeader(csvHeader);

        return dto;
    }

    @JsonProperty("invoiceId")
    public InvoiceTermDTO setId(BigInteger id) {
        this.id = id;
        return this;
    }

    @JsonProperty("invoiceLastTransactionDate")
    public InvoiceTermDTO setLastTransactionDate(LocalDateTime lastTransactionDate) {
        this.lastTransactionDate = lastTransactionDate;
        return this;
    }

    @JsonProperty("csvHeader")
    public InvoiceTermDTO setCsvHeader(String[] csvHeader) {
        this.csvHeader = csvHeader;
        return this;
    }
}
