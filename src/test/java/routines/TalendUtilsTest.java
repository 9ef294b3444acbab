/*
 * Checks TalendUtils' ISO date parsing, its treatment-date computation from a billing reference
 * day and rhythm, and its building of SQL IN clauses.
 */
package routines;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

class TalendUtilsTest {

    @Test
    void parsesIsoDatesWithAndWithoutTime() {
        assertEquals(LocalDateTime.of(2024, 3, 5, 0, 0), TalendUtils.asLocalDateTime(TalendUtils.parseIsoDate("2024-03-05")));
        assertEquals(LocalDateTime.of(2024, 3, 5, 14, 30, 15), TalendUtils.asLocalDateTime(TalendUtils.parseIsoDate("2024-03-05T14:30:15")));
        assertEquals(LocalDateTime.of(2024, 3, 5, 14, 30), TalendUtils.asLocalDateTime(TalendUtils.parseIsoDate("2024-03-05 14:30")));
        // A day/month/year string is not ISO and yields null rather than an exception.
        assertNull(TalendUtils.parseIsoDate("05/03/2024"));
    }

    @Test
    void parsesAnIsoTimestampWithItsOffset() {
        // An offset of +05:45 puts 14:30:15 local time at 08:45:15 UTC.
        assertEquals(Instant.parse("2024-03-05T08:45:15Z"), TalendUtils.parseIsoDate("2024-03-05T14:30:15+05:45").toInstant());
    }

    @Test
    void computesTheTreatmentDateFromTheBillingReferenceDay() {
        // reference day still ahead in the month: treated on it
        assertEquals(LocalDate.of(2024, 3, 5), TalendUtils.asLocalDate(
                TalendUtils.dateTreatmentCalculation(TalendUtils.parseIsoDate("2024-03-01"), 0, "5", "1", "M", 0)));
        // reference day passed: moved one month on
        assertEquals(LocalDate.of(2024, 4, 5), TalendUtils.asLocalDate(
                TalendUtils.dateTreatmentCalculation(TalendUtils.parseIsoDate("2024-03-10"), 0, "5", "1", "M", 0)));
        // yearly rhythm takes the reference month and moves one year on
        assertEquals(LocalDate.of(2025, 1, 5), TalendUtils.asLocalDate(
                TalendUtils.dateTreatmentCalculation(TalendUtils.parseIsoDate("2024-03-10"), 0, "5", "1", "A", 0)));
    }

    @Test
    void buildsTheInClauseWithEachIdAsAQuotedLiteral() {
        // Each value is quoted, and the clause starts with "and" so it can be appended to an
        // existing where.
        assertEquals(" and id IN ('12','34')  ", TalendUtils.inClauseFromString("id", "12;34", ";"));
        // A single quote inside a value is doubled, as SQL string literals require.
        assertEquals(" and code IN ('NORD','L''EST')  ", TalendUtils.inClauseFromString("code", "NORD;L'EST", ";"));
        // An empty list yields an empty string, not an empty IN list.
        assertEquals("", TalendUtils.inClauseFromString("id", "", ";"));
    }
}
