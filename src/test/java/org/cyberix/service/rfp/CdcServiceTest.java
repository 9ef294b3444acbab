/*
 * Checks that CdcService.changerPas moves an hourly load curve to a quarter-hour step, updates
 * both the curve's step and the Cdc's own, and spreads the points over the new dates.
 */
package org.cyberix.service.rfp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import org.cyberix.model.rfp.Cdc;
import org.cyberix.model.rfp.StepEnum;
import org.junit.jupiter.api.Test;

/**
 * CdcService.changerPas on an hourly load curve moved to a quarter-hour step.
 */
class CdcServiceTest {

    @Test
    void hourlyCurveMovedToQuarterHoursGetsItsPointsAtTheNewStep() {
        ZonedDateTime debut = ZonedDateTime.of(2024, 1, 10, 0, 0, 0, 0, ZoneId.of("Europe/Paris"));
        // Start and end are three hours apart, with four hourly points, one at each hour including
        // both ends.
        Cdc cdc = new Cdc(StepEnum.Horaire, debut, debut.plusHours(3));
        cdc.setCdcPuissances(new ArrayList<>(List.of(1.0, 2.0, 3.0, 4.0)));

        Cdc result = CdcService.changerPas(cdc, StepEnum.QuinzeMinutes);

        assertEquals(StepEnum.QuinzeMinutes, result.getCurve().getStep());
        assertEquals(StepEnum.QuinzeMinutes, result.getCdcPas());
        // Three hours at four quarter hours each give 12 intervals, hence 13 points.
        assertEquals(13, result.getCdcPuissances().size());
        assertEquals(13, result.getCdcDates().size());
        assertEquals(debut.plusMinutes(15), result.getCdcDates().get(1));
        // Each hourly value is repeated at its quarter hours, so the second hour's value starts at
        // index 4.
        assertEquals(List.of(1.0, 1.0, 1.0, 1.0, 2.0), result.getCdcPuissances().subList(0, 5));
    }
}
