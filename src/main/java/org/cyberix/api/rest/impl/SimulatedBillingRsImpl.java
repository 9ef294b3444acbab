/*
 * Serves simulated billing and rated consumption requests for the SimulatedBillingRs resource by
 * handing each DTO to one of two injected APIs and returning that API's result unchanged; the
 * class keeps no state of its own beyond those two references.
 */
package org.cyberix.api.rest.impl;

import javax.inject.Inject;
import javax.ws.rs.core.Response;

import org.cyberix.api.ObrotoRatedConsumptionApi;
import org.cyberix.api.ObrotoSimulatedBillingApi;
import org.cyberix.api.dto.simulation.RatedConsumptionActionStatus;
import org.cyberix.api.dto.simulation.RatedConsumptionDto;
import org.cyberix.api.dto.simulation.SimulatedBillingActionStatus;
import org.cyberix.api.dto.simulation.SimulatedBillingDto;
import org.cyberix.api.rest.SimulatedBillingRs;

public class SimulatedBillingRsImpl extends BaseRs implements SimulatedBillingRs {

    @Inject
    private ObrotoSimulatedBillingApi obrotoSimulatedBillingApi;

    @Inject
    private ObrotoRatedConsumptionApi obrotoRatedConsumptionApi;

    /**
     * Returns a typed action status, whereas getSimulatedBillingFront on the same API returns a
     * raw Response.
     */
    @Override
    public SimulatedBillingActionStatus getSimulatedBilling(SimulatedBillingDto simulatedBillingDto) {
        return obrotoSimulatedBillingApi.getSimulatedBilling(simulatedBillingDto);
    }

    @Override
    public RatedConsumptionActionStatus getRatedConsumption(RatedConsumptionDto ratedConsumptionDto) {
        // Routed to the rated-consumption API rather than the simulated-billing one.
        return obrotoRatedConsumptionApi.getRatedConsumption(ratedConsumptionDto);
    }

    @Override
    public Response getSimulatedBillingFront(SimulatedBillingDto simulatedBillingDto) {
        return obrotoSimulatedBillingApi.getSimulatedBillingFront(simulatedBillingDto);
    }

}
