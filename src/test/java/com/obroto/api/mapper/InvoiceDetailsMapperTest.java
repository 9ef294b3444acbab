/*
 * Feeds InvoiceDetailsMapper raw query rows, given as Object arrays read by column position,
 * together with invoice line rows set beforehand. The test then checks the resulting DTOs and the
 * metadata totals. Subscribed power arrives as JSON lists of dated periods, and the test expects
 * the value whose period contains the invoice date.
 */
package com.obroto.api.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.obroto.api.dto.response.GetInvoiceDetailsResponseDto;
import com.obroto.api.dto.response.InvoiceDetailsResponseDto;

class InvoiceDetailsMapperTest {

    /**
     * Fills only the columns this test relies on: number at 7, invoice date 15 Mar 2024 at 8,
     * segment at 13, power history at 14, amount excluding tax at 21, that amount times 1.2 at 23,
     * and consumption as text at 24. Every other column stays null.
     */
    private static Object[] invoice(String number, String segment, String subscribedPower, double amountExclTax) {
        Object[] row = new Object[26];
        row[7] = number;
        row[8] = java.sql.Date.valueOf(LocalDate.of(2024, 3, 15));
        row[13] = segment;
        row[14] = subscribedPower;
        row[21] = amountExclTax;
        row[23] = amountExclTax * 1.2;
        row[24] = "1250.5";
        return row;
    }

    @Test
    void mapsInvoicesWithTheirLinesAndThePowerInForceAtTheInvoiceDate() {
        // 15 Mar 2024 falls in the second period, whose value is 9, so the expected power is
        // "9kVA".
        String c5 = "[{\"from\":\"2023-01-01T00:00:00+01:00\",\"to\":\"2024-01-01T00:00:00+01:00\",\"longValue\":6},"
                + "{\"from\":\"2024-01-01T00:00:00+01:00\",\"to\":\"2025-01-01T00:00:00+01:00\",\"longValue\":9}]";
        // As the expected "HPH:36kVA HCH:42kVA" shows, groups are split on "\n---\n", and within
        // each group a time class is followed by its power after "\n--\n".
        String c4 = "[{\"from\":\"2024-01-01T00:00:00+01:00\",\"to\":\"2025-01-01T00:00:00+01:00\",\"string\":\"HPH\"}]\n--\n"
                + "[{\"from\":\"2024-01-01T00:00:00+01:00\",\"to\":\"2025-01-01T00:00:00+01:00\",\"longValue\":36}]\n---\n"
                + "[{\"from\":\"2024-01-01T00:00:00+01:00\",\"to\":\"2025-01-01T00:00:00+01:00\",\"string\":\"HCH\"}]\n--\n"
                + "[{\"from\":\"2024-01-01T00:00:00+01:00\",\"to\":\"2025-01-01T00:00:00+01:00\",\"longValue\":42}]";
        // The line carries invoice number F-1 at index 0, so only F-1 gets it. The "100" at index
        // 6 comes back as a start index of 100L.
        Object[] line = new Object[13];
        line[0] = "F-1";
        line[2] = "Abonnement";
        line[6] = "100";
        line[8] = new BigDecimal("3");
        InvoiceDetailsMapper mapper = new InvoiceDetailsMapper();
        mapper.setInvoiceLines(List.<Object[]>of(line));
        List<Object[]> rows = new ArrayList<>();
        rows.add(invoice("F-1", "C5", c5, 100.0));
        rows.add(invoice("F-2", "C4", c4, 50.0));

        GetInvoiceDetailsResponseDto result = mapper.mapResultToResponseDto(rows, null);

        InvoiceDetailsResponseDto f1 = result.getInvoices().get(0);
        assertEquals("9kVA", f1.getSubscribedPower());
        assertEquals(1250.5, f1.getConsumptionQuantity());
        assertEquals(1, f1.getInvoiceLines().size());
        assertEquals("Abonnement", f1.getInvoiceLines().get(0).getCharge());
        assertEquals(100L, f1.getInvoiceLines().get(0).getStartIndex());
        assertEquals("HPH:36kVA HCH:42kVA", result.getInvoices().get(1).getSubscribedPower());
        assertEquals(0, result.getInvoices().get(1).getInvoiceLines().size());
        assertEquals(2, result.getMetadata().getTotalInvoices());
        assertEquals(1, result.getMetadata().getTotalLines());
        // Excluding tax, 100 + 50 gives 150. Including tax, 120 + 60 gives 180, compared with a
        // tolerance because the 1.2 products are doubles.
        assertEquals(150.0, result.getMetadata().getTotalAmountExcludeTax());
        assertEquals(180.0, result.getMetadata().getTotalAmountIncludeTax(), 1e-9);
    }
}
