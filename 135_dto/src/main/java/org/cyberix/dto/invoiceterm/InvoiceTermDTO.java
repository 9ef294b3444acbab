/*
 * Holds an invoice id and its last transaction time, built from JSON by a factory that parses a
 * string id and converts an epoch-millisecond timestamp.
 */
package org.cyberix.dto.invoiceterm;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigInteger;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class InvoiceTermDTO {

    @JsonProperty("invoiceId")
    private BigInteger id;

    @JsonProperty("invoiceLastTransactionDate")
    private LocalDateTime lastTransactionDate;

    @JsonCreator
    public static InvoiceTermDTO create(
            @JsonProperty("invoiceId") String id,
            @JsonProperty("invoiceLastTransactionDate") long lastTransactionDateTimestamp) {

        InvoiceTermDTO dto = new InvoiceTermDTO();
        // A non-numeric id string makes this throw NumberFormatException.
        dto.setId(new BigInteger(id));

        Instant instant = Instant.ofEpochMilli(lastTransactionDateTimestamp);
        // Uses the JVM default zone, so the result varies by host; for example, 0 gives
        // 1970-01-01T00:00 only under UTC.
        LocalDateTime localDateTime = instant.atZone(ZoneId.systemDefault()).toLocalDateTime();
        dto.setLastTransactionDate(localDateTime);

        return dto;
    }
}
